package com.jalsario.openapi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

// @Keep 保证 Proguard 混淆不会干预字段名
@Keep 
data class ContentVersionResponse(
    @field:SerializedName("Animations") val Animations: String,
    @field:SerializedName("Frames") val Frames: String,
    @field:SerializedName("Stickers") val Stickers: String,
    @field:SerializedName("ContentHomeBanner") val ContentHomeBanner: String,
    @field:SerializedName("ContentPopularTools") val ContentPopularTools: String,
    @field:SerializedName("ContentSplash") val ContentSplash: String,
    @field:SerializedName("ContentBackgrounds") val ContentBackgrounds: String,
    @field:SerializedName("ContentBackdrops") val ContentBackdrops: String,
    @field:SerializedName("ContentPaintBrush") val ContentPaintBrush: String,
    @field:SerializedName("ContentShapeMask") val ContentShapeMask: String,
    @field:SerializedName("ContentFilters") val ContentFilters: String,
    @field:SerializedName("ContentTextTexture") val ContentTextTexture: String,
    @field:SerializedName("ContentLights") val ContentLights: String,
    @field:SerializedName("ContentAnimatedStickers") val ContentAnimatedStickers: String,
    @field:SerializedName("ContentFont") val ContentFont: String,
    @field:SerializedName("ContentLayoutImage") val ContentLayoutImage: String,
    @field:SerializedName("ContentLayoutTexture") val ContentLayoutTexture: String,
    @field:SerializedName("ContentTextStyle") val ContentTextStyle: String,
    @field:SerializedName("Effect") val Effect: String, 
    @field:SerializedName("Overlay") val Overlay: String,
    @field:SerializedName("ContentLooks") val ContentLooks: String,
    @field:SerializedName("ContentPopup") val ContentPopup: String,
    @field:SerializedName("ContentMelriVanLocale") val ContentMelriVanLocale: String,
    @field:SerializedName("ContentMelriVan") val ContentMelriVan: String,
    @field:SerializedName("ContentPreset") val ContentPreset: String,
    val ContentClones: String
)
