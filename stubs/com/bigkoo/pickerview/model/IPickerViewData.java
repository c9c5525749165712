// Stand-in for Android-PickerView 2.x's model.IPickerViewData (library not served): an option that
// gives its own label to OptionsPickerView (other options are labelled by toString()).
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
