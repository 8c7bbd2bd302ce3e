package com.daltadex.antarvani.app.ui

// App text weights.
enum class Weight { Light, Regular, Medium, SemiBold, Mono }
