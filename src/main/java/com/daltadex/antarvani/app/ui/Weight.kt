package com.daltadex.antarvani.app.ui

// App text weights.
internal enum class Weight { Light, Regular, Medium, SemiBold, Mono }
