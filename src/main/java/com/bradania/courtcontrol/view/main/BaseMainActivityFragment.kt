package com.bradania.courtcontrol.view.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.bradania.courtcontrol.view.base.MainActivityNavigator

/**
 * Base for the screens hosted by MainActivity: it inflates getLayoutRes() and hands out the host
 * activity as navigator, toolbar, unread-count and bottom bar commander.
 */
abstract class BaseMainActivityFragment : Fragment() {

    /**
     * These casts throw if the host activity lacks the interface, and requireActivity throws once
     * detached, so read them only while attached.
     */
    protected val mNavigator: MainActivityNavigator
        get() = requireActivity() as MainActivityNavigator

    protected val mToolbarCommander: MainToolbarWrapper
        get() = requireActivity() as MainToolbarWrapper

    protected val mActivityCommander: FragmentCallbackListener
        get() = requireActivity() as FragmentCallbackListener

    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * attachToRoot is false because the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutRes(), container, false)

    /**
     * The host must also implement BottomBarCommander, or this cast throws.
     */
    protected fun showBottomBar() = (requireActivity() as BottomBarCommander).showBottomBar()

    protected fun hideBottomBar() = (requireActivity() as BottomBarCommander).hideBottomBar()
}
