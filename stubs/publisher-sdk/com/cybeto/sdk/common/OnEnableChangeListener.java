// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.common;

public interface OnEnableChangeListener {

    void onEnableChange(boolean enabled);
}
