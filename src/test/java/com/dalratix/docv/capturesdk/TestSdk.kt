/*
 * Helpers that start the SDK as a host app would, with a sample_config.json resource edited as a
 * Gson tree and passed as a string extra. Extension properties reach the activity's view model,
 * nav controller and preview bottom view. Main-thread work runs only when idle drains the looper,
 * which waitUntil repeats for work finished on other threads.
 */
package com.dalratix.docv.capturesdk

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dalratix.docv.capturesdk.common.view.PreviewBottomView
import com.dalratix.docv.capturesdk.core.pipeline.model.CaptureType
import com.dalratix.docv.capturesdk.core.pipeline.model.ScanType
import com.dalratix.docv.capturesdk.core.processor.model.CaptureMetrics
import com.dalratix.docv.capturesdk.core.processor.model.Output
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.OrchestratorViewModel
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui.OrchestratorActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun sampleConfig(edit: JsonObject.() -> Unit = {}): String = JsonParser.parseString(
    ScanType::class.java.getResource("/sample_config.json")!!.readText()
).asJsonObject.apply(edit).toString()

/**
 * Each dot-separated key must name a nested object, walked from the root. For example,
 * at("app.theme.primary.icon") returns the icon object for in-place edits.
 */
fun JsonObject.at(path: String): JsonObject = path.split('.').fold(this) { json, key -> json.getAsJsonObject(key) }

fun documentTypes(vararg types: String) = sampleConfig { at("websdk").add("documentTypes", Gson().toJsonTree(types)) }

/** Starts the SDK as the host app does. */
fun startSdk(config: String = sampleConfig()): OrchestratorActivity = Robolectric.buildActivity(
    OrchestratorActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), OrchestratorActivity::class.java).putExtra(OrchestratorActivity.EXTRA_CONFIG, config)
).setup().get()

/**
 * ViewModelProvider on the activity returns its activity-scoped instance, so repeated calls see
 * one model.
 */
val OrchestratorActivity.viewModel get() = ViewModelProvider(this).get(OrchestratorViewModel::class.java)
val OrchestratorActivity.nav get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
val OrchestratorActivity.bottom get() = findViewById<PreviewBottomView>(R.id.cl_preview_bottom)
fun OrchestratorActivity.visibility(id: Int) = findViewById<View>(id).visibility

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the extractors' threads answer on the main thread. */
fun waitUntil(done: () -> Boolean) {
    // Up to 500 rounds of idle followed by a 10 ms sleep, about five seconds in all, before
    // failing.
    repeat(500) {
        idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

fun capture(bitmap: Bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), captureType: CaptureType = CaptureType.AUTO,
    metrics: CaptureMetrics = CaptureMetrics(), debugBitmap: Bitmap? = null) = Output(bitmap, debugBitmap, captureType, mutableMapOf(), metrics)

/** What a capture screen does, with the flow's earlier scans done: sets the output and shows the preview. */
fun OrchestratorActivity.preview(scanType: ScanType, output: Output = capture()) {
    // Screens whose scan type comes earlier in enum order are marked done and the rest not. The
    // output is set before navigating so the preview finds it when created.
    viewModel.flowScreens().forEach { it.done = it.scanType < scanType }
    viewModel.capturedOutput = output
    nav.navigate(R.id.previewFragment)
    idle()
}
