/*
 * Declares the app's Glide module, keeping Glide's default configuration.
 */
package fm.mazaji.app

import com.bumptech.glide.module.AppGlideModule

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule()
