/*
 * Activity extension helpers cover four jobs. They build a context with a chosen locale and layout
 * direction. They replace or add fragments in a container, tagged by class name. They also start
 * an activity from its KClass, with optional extras and optional finishing of the caller. One
 * variant also clears any activities above an existing instance of the target.
 */
package fm.mazaji.utils.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import java.util.Locale

import kotlin.reflect.KClass

/**
 * Applies the language passed, and also sets layout direction from it. Callers must use the
 * returned context; the input context is not reconfigured.
 */
fun contextWithLocale(context: Context, language: String): Context {
    val config: Configuration = context.resources.configuration
    val locale = Locale(language)
    config.setLayoutDirection(locale)
    config.setLocale(locale)
    return context.createConfigurationContext(config)
}
 /**
  * Tags by simple class name, so two instances of one class share a tag. No back stack entry is
  * added, so Back does not bring the replaced fragment back.
  */
 fun AppCompatActivity.replaceFragment(f: Fragment, containerId: Int) {
    supportFragmentManager
        .beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .replace(containerId, f, f.javaClass.simpleName)
        .commit()
}

 /**
  * The Lazy is resolved only here. Arguments are attached before the add, so the fragment sees
  * them when it is created.
  */
 fun FragmentActivity.addFragment(f: Lazy<Fragment>, addToBackStack: Boolean = false, container: Int , arguments: Bundle? = null) {
    val fragment = f.value
    val tag = fragment.javaClass.simpleName
    fragment.arguments = arguments
    val fragmentTransaction = supportFragmentManager
        .beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .add(container, fragment, tag)
    // The back stack entry reuses the fragment tag as its name, so it can later be popped by that
    // name.
    if (addToBackStack) {
        fragmentTransaction.addToBackStack(tag)
    }
    fragmentTransaction.commit()
}

/**
 * finish runs right after startActivity, so the caller leaves the back stack and Back skips it.
 */
inline fun <reified T : Activity> KClass<T>.start(activity: Activity, finish: Boolean = false) {
    activity.startActivity(Intent(activity, this.java))
    if (finish) activity.finish()
}

inline fun <reified T : Activity> KClass<T>.start(
    activity: Activity,
    finish: Boolean = false,bundle: Bundle?
) {
    val intent = Intent(activity, this.java)
    bundle?.let {
        intent.putExtras(bundle)
    }
    activity.startActivity(intent)
    if (finish) activity.finish()
}
inline fun <reified T : Activity> KClass<T>.startOnTOP(
    activity: Activity,
    finish: Boolean = false,bundle: Bundle?
) {
    val intent = Intent(activity, this.java)
    bundle?.let {
        intent.putExtras(bundle)
    }
    // If the target already runs in the task, the activities above it are closed and the target
    // comes to the top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    activity.startActivity(intent)

    if (finish) activity.finish()
}
