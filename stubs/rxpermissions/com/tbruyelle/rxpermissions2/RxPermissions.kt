// A small replacement of the RxPermissions library, written from the app's one caller
// (JudgmentDetailsFragment: RxPermissions(fragment).request(permission).subscribe { granted -> }).
// It is not the library's code: it asks the permission through the fragment and emits once whether
// it was granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val fragment: Fragment) {

    /**
     * Emits true at once when the permission is already held; otherwise shows the system dialog
     * and emits the user's answer when it arrives, then completes.
     */
    fun request(permission: String): Observable<Boolean> {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return Observable.just(true)
        }
        // The result of Fragment.requestPermissions comes back to the fragment that asked, so a
        // headless child fragment asks and passes the answer on.
        val requestFragment = PermissionRequestFragment()
        fragment.childFragmentManager.beginTransaction()
            .add(requestFragment, TAG)
            .commitNow()
        // Asks as soon as request is called, not on subscription as the library does, and takes
        // one permission rather than several.
        requestFragment.requestPermissions(arrayOf(permission), REQUEST_CODE)
        return requestFragment.result.take(1)
    }

    /**
     * Headless fragment that receives the permission result; it removes itself once answered.
     */
    class PermissionRequestFragment : Fragment() {
        val result: PublishSubject<Boolean> = PublishSubject.create()

        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            if (requestCode != REQUEST_CODE) return
            // An interrupted request comes back with no results and counts as denied.
            result.onNext(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    companion object {
        private const val TAG = "RxPermissions"
        private const val REQUEST_CODE = 42
    }
}
