// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_webexternal (the compiler plugin is gone): each looks its view up by id.
@file:JvmName("ActivityWebexternalKt")
package kotlinx.android.synthetic.main.activity_webexternal

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.welravel.skystore.core.R
import com.welravel.skystore.core.view.widget.SkyProgressSpinner
import com.welravel.skystore.core.view.widget.Toolbar

val Activity.webView: WebView? get() = findViewById(R.id.webView)
val Activity.toolbar_include: View get() = findViewById(R.id.toolbar_include)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.prg_signin: SkyProgressSpinner get() = findViewById(R.id.prg_signin)
