package com.zalrano.paopaoshow.customInterface;

public interface RefreshOnAgaininClick {
    public void refreshAnginClick();
}
