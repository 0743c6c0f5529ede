/*
 * Empty base class that lets subclasses be both Serializable and Cloneable.
 */
package com.zalrano.paopaoshow.beans;

import java.io.Serializable;

public class BaseBeanInterface implements Serializable,Cloneable{
    private static final long serialVersionUID = 6255031550313785379L;

}
