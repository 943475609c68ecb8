/*
 * Shows one client's details on screen. onViewCreated first subscribes to the view model's loading
 * flag and client data, then asks it to load the client whose id `create` stored in the arguments.
 * Each `ClientDto` that arrives goes to `updateUi`, which shows or hides every row and binds its
 * title, value and an optional action icon. The actions are: copy the IPN to the clipboard,
 * compose an email, and open a phone popup offering call, SMS, Viber and WhatsApp. Viber and
 * WhatsApp are hidden when their packages are not installed.
 */
package com.bradania.courtcontrol.view.main.clients.details

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import android.view.MenuInflater
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bradania.courtcontrol.R
import com.bradania.courtcontrol.api.dtos.ClientDto
import com.bradania.courtcontrol.extension.argument
import com.bradania.courtcontrol.extension.setVisibility
import com.bradania.courtcontrol.extension.startIntentActivity
import com.bradania.courtcontrol.util.SnackbarHelper
import com.bradania.courtcontrol.view.main.BaseMainActivityFragment
import kotlinx.android.synthetic.main.fragment_client_details.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.text.Regex
import kotlin.text.takeLast

class ClientDetailsFragment : BaseMainActivityFragment() {

    companion object {

        private const val CLIENT_ID = "CLIENT_ID"

        /**
         * Stores the id under the private `CLIENT_ID` key, so this factory is the way to supply
         * the id that `mClientId` reads back.
         */
        fun create(clientId: String): Fragment = ClientDetailsFragment().apply {
            arguments = Bundle(1).apply {
                putString(CLIENT_ID, clientId)
            }
        }

    }

    private val mViewModel by viewModel<ClientDetailsViewModel>()

    /**
     * Read lazily from the arguments under `CLIENT_ID`, with "-1" given as the fallback value when
     * the key is absent.
     */
    private val mClientId by argument(CLIENT_ID, "-1")

    override fun getLayoutRes() = R.layout.fragment_client_details

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered before the load starts, and both are tied to
        // `viewLifecycleOwner`, so they stop delivering once the view is destroyed.
        initViewModel()
        loadData()
    }

    private fun initViewModel() {
        mViewModel.loadingEvent.observe(viewLifecycleOwner, Observer {
            progress.setVisibility(it)
        })

        mViewModel.clientDto.observe(viewLifecycleOwner, Observer {
            updateUi(it)
        })
    }

    private fun loadData() = mViewModel.loadClient(mClientId)

    private fun updateUi(client: ClientDto) {
        /*
        Name
         */
        client_name.setVisibility(client.name.isNotEmpty())
        // Unlike the optional fields, `setData` is called even when the name is empty; the row is
        // only hidden.
        client_name.setData(getString(R.string.client_name_surname), client.name)
        /*
        IPN
         */
        client_ipn.setVisibility(!client.ipn.isNullOrEmpty())
        // Null and empty are handled separately: an empty IPN still gets bound and the copy action
        // set, but the row stays hidden.
        if (client.ipn != null) {
            client_ipn.setData(getString(R.string.client_ipn), client.ipn, R.drawable.ic_baseline_content_copy_24) {
                // The `context` null check means a click after the fragment has detached does
                // nothing.
                context?.let {
                    val clipboard = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText(getString(R.string.app_name), client.ipn)
                    clipboard.setPrimaryClip(clip)

                    SnackbarHelper.show(client_ipn, getString(R.string.ipn_copied))
                }
            }
        }
        /*
        E-Mail
         */
        client_email.setVisibility(!client.email.isNullOrEmpty())
        if (client.email != null) {
            client_email.setData(getString(R.string.client_email), client.email, R.drawable.ic_email_black_24dp) {
                val email = client.email
                // A `mailto:` URI with `ACTION_SENDTO` limits the chooser to email apps.
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse("mailto:$email")
                }

                startIntentActivity(emailIntent)
            }
        }
        /*
        Phone number
         */
        client_phone_number.setVisibility(!client.phoneNumber.isNullOrEmpty())
        if (client.phoneNumber != null) {
            // The context is captured once into a local, so the click lambda below uses this
            // non-null value. If the fragment has no context at bind time, the phone row is never
            // given data.
            val context = context
            if (context != null) {
                client_phone_number.setData(
                    itemTitle = getString(R.string.client_phone_number),
                    item = client.phoneNumber,
                    iconResId = R.drawable.ic_phone_black_24dp,
                    iconClickListener = {
                        val menuBuilder = MenuBuilder(context)
                        MenuInflater(context).inflate(R.menu.phone_popup_menu, menuBuilder)
                        val optionsMenu = MenuPopupHelper(context, menuBuilder, client_phone_number)
                        optionsMenu.setForceShowIcon(true)

                        if (!isViberInstalled(context)) {
                            // Items are hidden by position, not by id. This relies on
                            // `phone_popup_menu` listing Viber third and WhatsApp fourth.
                            menuBuilder.getItem(2).isVisible = false
                        }
                        if (!isWhatsAppInstalled(context)) {
                            menuBuilder.getItem(3).isVisible = false
                        }

                        menuBuilder.setCallback(object : MenuBuilder.Callback {
                            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                                val phone = client.phoneNumber

                                return when (item.itemId) {
                                    R.id.menu_item_call -> {
                                        startCallIntentActivity(phone)
                                        true
                                    }

                                    R.id.menu_item_sms -> {
                                        startSmsIntentActivity(phone)
                                        true
                                    }

                                    R.id.menu_item_viber -> {
                                        startViberIntentActivity(phone)
                                        true
                                    }

                                    R.id.menu_item_whats_app -> {
                                        // Keep only the last 10 alphanumeric characters and prefix the "38" country code
                                        startWhatsAppIntentActivity("38${phone.replace(Regex("[^A-Za-z0-9]"), "").takeLast(10)}")
                                        true
                                    }

                                    else -> false
                                }
                            }

                            // Required by `MenuBuilder.Callback`, but no action is taken on menu
                            // mode changes.
                            override fun onMenuModeChange(menu: MenuBuilder) {}
                        })

                        optionsMenu.show()
                    }
                )
            }
        }

        /*
        Info
         */
        client_info.setVisibility(!client.info.isNullOrEmpty())
        if (client.info != null) {
            client_info.setData(getString(R.string.client_info), client.info)
        }
    }

    private fun isViberInstalled(context: Context) = isPackageInstalled("com.viber.voip", context.packageManager)

    private fun isWhatsAppInstalled(context: Context) = isPackageInstalled("com.whatsapp", context.packageManager)

    /**
     * `getPackageInfo` throws `NameNotFoundException` for an unknown package; that exception
     * becomes false and any other exception propagates. Flags of 0 request no extra package
     * details.
     */
    private fun isPackageInstalled(packageName: String, packageManager: PackageManager) = try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun startSmsIntentActivity(phone: String) {
        val smsUri = Uri.parse("smsto:$phone")
        // `smsto:` with `ACTION_SENDTO` opens a messaging app addressed to the number, with no
        // message body set.
        val intent = Intent(Intent.ACTION_SENDTO, smsUri)
        startIntentActivity(intent)
    }

    private fun startCallIntentActivity(phone: String) {
        // `ACTION_DIAL` only pre-fills the dialer; the user still has to place the call.
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:$phone")

        startIntentActivity(callIntent)
    }

    private fun startViberIntentActivity(phone: String) {
        // The number is URI-encoded here but not for the call and SMS intents, so characters such
        // as '+' are escaped only for Viber.
        val uri = Uri.parse("tel:${Uri.encode(phone)}")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // The explicit component sends the intent straight to Viber's `WelcomeActivity` rather
            // than letting the system pick a handler.
            setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity")
            data = uri
        }
        startIntentActivity(intent)
    }

    private fun startWhatsAppIntentActivity(phone: String) {
        // `phone` arrives already normalised to digits and letters by the menu callback, so it
        // needs no further encoding in this query string.
        val uri = "https://api.whatsapp.com/send?phone=$phone"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uri)
        startIntentActivity(intent)
    }

}
