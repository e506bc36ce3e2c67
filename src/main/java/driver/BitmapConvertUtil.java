package driver;

/**
 * The same helper under the package name most Preview screens import.
 */
public class BitmapConvertUtil extends com.zalsato.driver.BitmapConvertUtil {
}
