package com.dalratix.docv.capturesdk.core.extractor

import android.os.Handler
import android.os.Looper

/** Answers with the value an extractor found, or null when it found none. */
interface ExtractionListener {
    fun onExtracted(value: String?)
}

/** Runs the work off the main thread and answers on it; a failed work answers null. */
internal fun <T> extractOffMain(work: () -> T, answer: (T?) -> Unit) {
    val main = Handler(Looper.getMainLooper())
    Thread {
        val result = runCatching(work).getOrNull()
        main.post { answer(result) }
    }.start()
}
