/*
 * Holds one check's errors and warnings; only errors block saving, warnings never do.
 */
package com.daltadex.antarvani.data

data class Validation(
    val errors: List<String>,
    val warnings: List<String>
) {
    val canSave: Boolean get() = errors.isEmpty()
}
