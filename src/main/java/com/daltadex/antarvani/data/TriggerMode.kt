/*
 * Two-value choice between IMMEDIATE and ON_DELIMITER triggering; ordinals follow declaration
 * order.
 */
package com.daltadex.antarvani.data

enum class TriggerMode {
    IMMEDIATE,
    ON_DELIMITER
}
