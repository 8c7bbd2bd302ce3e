package com.daltadex.antarvani.expander

/**
 * What the expander decided to do.
 */
sealed interface Outcome {
    /** Apply [edit]. */
    data class Replace(val edit: Edit, val trigger: String? = null) : Outcome
    /** Several choices for this trigger: let the user pick one. */
    data class ChooseItem(val pending: PendingChoice) : Outcome
    /** The clipboard is needed before resolving the pending fill-in. */
    data class NeedsClipboard(val pending: PendingFillIn) : Outcome
    /** Values must be filled in before resolving the pending fill-in. */
    data class NeedsFillIn(val pending: PendingFillIn) : Outcome
    /** Nothing to do. */
    data object Ignore : Outcome
}
