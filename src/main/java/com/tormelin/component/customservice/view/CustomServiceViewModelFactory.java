/*
 * create ignores the requested class and always builds a CustomServiceChatViewModel from the two
 * users given at construction, passing them in the same order.
 */
package com.tormelin.component.customservice.view;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.component.customservice.model.CustomServiceUser;

public final class CustomServiceViewModelFactory implements ViewModelProvider.Factory {

    public final CustomServiceUser firstUser;
    public final CustomServiceUser secondUser;

    public CustomServiceViewModelFactory(CustomServiceUser firstUser, CustomServiceUser secondUser) {
        this.firstUser = firstUser;
        this.secondUser = secondUser;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new CustomServiceChatViewModel(firstUser, secondUser);
    }

}
