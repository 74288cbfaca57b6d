/*
 * Adds nothing to BaseViewModel beyond passing the SavedStateHandle up.
 */
package com.lanvilia.alone.vm

import androidx.lifecycle.SavedStateHandle
import com.lanvilia.alone.base.BaseViewModel

class MainVm(
        saveHandle: SavedStateHandle
) : BaseViewModel(saveHandle) {
}
