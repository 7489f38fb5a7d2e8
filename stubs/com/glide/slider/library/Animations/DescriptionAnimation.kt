// Stands in for the glide-slider library's slide description animation; the slides here carry no description.
package com.glide.slider.library.Animations

class DescriptionAnimation
