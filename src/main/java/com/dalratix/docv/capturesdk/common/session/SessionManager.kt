package com.dalratix.docv.capturesdk.common.session

import com.google.gson.Gson
import com.dalratix.docv.capturesdk.common.network.model.stepup.StepUpConfig

/**
 * Holds the session's step-up config. The host app may set the two switches before it starts
 * the SDK.
 */
object SessionManager {
    var isSelfieMessageFromMetrics = false
    var debug = false

    private lateinit var json: String
    private lateinit var stepUpConfig: StepUpConfig

    fun start(json: String) {
        this.json = json
        refresh()
    }

    /** Starts a fresh session from the given config, so later reads get new objects. */
    fun refresh() {
        stepUpConfig = Gson().fromJson(json, StepUpConfig::class.java)
    }

    internal fun getStepUpConfig() = stepUpConfig

    internal fun getApp() = stepUpConfig.app

    internal fun config() = getApp()
}
