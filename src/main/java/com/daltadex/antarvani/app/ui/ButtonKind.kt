/*
 * Three visual styles that blockButton maps to text, fill and stroke colors.
 */
package com.daltadex.antarvani.app.ui

enum class ButtonKind { InkOnPage, LavenderOnBlock, Outline }
