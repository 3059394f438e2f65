/*
 * Starts the SDK: it parses the step-up config from the launching intent, shows the navigation
 * layout and marks flow screens done as their scan types are confirmed. Results go back to the
 * host app through the EXTRA_CODE and EXTRA_MESSAGE keys.
 */
package com.dalratix.docv.capturesdk.feature.orchestrator.presentation.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.session.SessionManager
import com.dalratix.docv.capturesdk.feature.orchestrator.presentation.OrchestratorViewModel

/** The SDK's start: the host app puts the step-up config JSON in [EXTRA_CONFIG]. */
class OrchestratorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the config is in place before any restored fragments; !!
        // throws NullPointerException when the intent has no config extra.
        SessionManager.start(intent.getStringExtra(EXTRA_CONFIG)!!)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orchestrator)
        // The same instance that BaseFragment.viewModel returns, since both are scoped to this
        // activity.
        val viewModel = ViewModelProvider(this).get(OrchestratorViewModel::class.java)
        // first throws NoSuchElementException if the confirmed scan type isn't among the flow
        // screens.
        viewModel.confirmedScanType.observe(this) { scanType ->
            viewModel.flowScreens().first { it.scanType == scanType }.done = true
        }
    }

    /**
     * popBackStack leaves the current destination and shows the previous one.
     */
    fun goBack() {
        (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.popBackStack()
    }

    companion object {
        /**
         * The intent extra keys shared with the host app.
         */
        const val EXTRA_CONFIG = "step_up_config"
        const val EXTRA_CODE = "response_code"
        const val EXTRA_MESSAGE = "response_message"
    }
}
