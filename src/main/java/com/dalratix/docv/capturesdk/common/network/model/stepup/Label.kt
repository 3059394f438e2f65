package com.dalratix.docv.capturesdk.common.network.model.stepup

internal data class Label(val label: String)
