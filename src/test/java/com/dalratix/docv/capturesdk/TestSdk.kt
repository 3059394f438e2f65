package com.dalratix.docv.capturesdk

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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

/** The sample config, changed by the edit, as the host app hands it in. */
fun sampleConfig(edit: JsonObject.() -> Unit = {}): String =
    JsonParser.parseString(ScanType::class.java.getResource("/sample_config.json")!!.readText()).asJsonObject.apply(edit).toString()

fun JsonObject.at(path: String): JsonObject = path.split('.').fold(this) { json, key -> json.getAsJsonObject(key) }

fun startSdk(config: String = sampleConfig()): OrchestratorActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(app, OrchestratorActivity::class.java).putExtra(OrchestratorActivity.EXTRA_CONFIG, config)
    return Robolectric.buildActivity(OrchestratorActivity::class.java, intent).setup().get()
}

val OrchestratorActivity.viewModel get() = ViewModelProvider(this).get(OrchestratorViewModel::class.java)

val OrchestratorActivity.nav get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

val OrchestratorActivity.screen: Fragment get() = supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment!!

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the extractors' threads answer on the main thread. */
fun waitUntil(done: () -> Boolean) {
    repeat(500) {
        idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

fun capture(
    bitmap: Bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888),
    captureType: CaptureType = CaptureType.AUTO,
    metrics: CaptureMetrics = CaptureMetrics(),
    debugBitmap: Bitmap? = null,
) = Output(bitmap, debugBitmap, captureType, mutableMapOf(), metrics)

/** What a capture screen does: sets the output and shows the preview, here with the earlier scans done. */
fun OrchestratorActivity.preview(scanType: ScanType, output: Output = capture()) {
    viewModel.flowScreens().forEach { it.done = it.scanType.ordinal < scanType.ordinal }
    viewModel.capturedOutput = output
    nav.navigate(R.id.previewFragment)
    idle()
}
