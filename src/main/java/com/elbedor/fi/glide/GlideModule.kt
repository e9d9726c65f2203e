/*
 * Registers an app-wide Glide module that keeps every default setting.
 */
package com.elbedor.fi.glide

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule()
