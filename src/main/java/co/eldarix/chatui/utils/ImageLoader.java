/*
 * An empty class with no fields, methods or behavior.
 */
package co.eldarix.chatui.utils;

public class ImageLoader
{
}
