/*
 * Alignment values reported by getAlignment; MIXED means the lines differ.
 */
package com.jalsario.base.widget

enum class TextAlignment { LEFT, CENTER, RIGHT, MIXED }
