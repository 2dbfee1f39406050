/*
 * Acts as a blank start destination that hands off straight away. Once its empty layout exists, it
 * gets the activity's navigation controller and navigates on. It picks the notice screen when the
 * hosting ParentHomeScreen reports backFromManageEnabled, and the manage-preferences screen
 * otherwise.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen

class HostBlankFragment : Fragment() {
    private var navController: NavController? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lr_privacy_manager_fragment_blank, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference here means the fragment holds no controller once its view is
        // gone.
        navController = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialize navController when the view is created
        navController =
            Navigation.findNavController(requireActivity(), R.id.lrNavigationHostFragment)

        // A host that is not a ParentHomeScreen counts as false, so it leads to manage
        // preferences.
        val backFromManageEnabled = (activity as? ParentHomeScreen)?.backFromManageEnabled ?: false

        val navId =
            if (backFromManageEnabled) {
                R.id.action_hostScreen_to_noticeScreen
            } else {
                R.id.action_hostScreen_to_managePreferencesScreen
            }

        navController?.navigate(navId)
    }
}
