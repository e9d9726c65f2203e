package com.elbedor.fi.glide

import com.bumptech.glide.module.AppGlideModule

/**
 * Extends AppGlideModule with no overrides, so Glide defaults apply.
 */
@com.elbedor.fi.glide.GlideModule
class GlideModule : AppGlideModule()
