package com.zalsato.adapter;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type GlideRequests stores; plain options are copied into one with apply.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
