/*
 * Launch screen that starts MainActivity in Real or Demo mode, passing the mode name under the
 * extra key Mode, and then finishes. The launched flag keeps MainActivity from being started
 * twice, and Demo entry forces the normal graph mode first.
 */
package com.brinodex.vds.launch

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.brinodex.vds.launch.R
import com.brinodex.base.GraphMode
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.Mode

class SplashActivity : BaseActivity() {
    private var launched = false
    private fun startMainActivity(mode: Mode) {
        // A later button tap or the early call from onCreate returns here, so each splash instance
        // starts MainActivity at most once.
        if (launched) return

        launched = true
        if (mode == Mode.Demo) {
            RuntimeConfig.graphMode = GraphMode.Normal
        }

        Intent(this, MainActivity::class.java).also { intent ->
            intent.putExtra("Mode", mode.name)
            startActivity(intent)
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // For the thinkcar app type Real mode starts before the layout exists; the rest of
        // onCreate still runs, but button taps then do nothing because launched is set.
        if (RuntimeConfig.appName == RuntimeConfig.TYPE.thinkcar.name)
            startMainActivity(Mode.Real)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        val demoButton = findViewById<Button>(R.id.btn_demo)
        // The demo button is shown only for the cnlaunch and max4cscopea app types.
        if (RuntimeConfig.appName == RuntimeConfig.TYPE.cnlaunch.name || RuntimeConfig.appName == RuntimeConfig.TYPE.max4cscopea.name) {
            demoButton.visibility = View.VISIBLE
        } else {
            demoButton.visibility = View.GONE
        }
        demoButton.setOnClickListener {
            startMainActivity(Mode.Demo)
        }

        findViewById<Button>(R.id.btn_real).setOnClickListener {
            startMainActivity(Mode.Real)
        }
    }


}
