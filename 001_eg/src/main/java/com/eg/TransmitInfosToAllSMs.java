/*
 * getInstance returns null, and setData ignores the vector it receives.
 */
package com.eg;

import java.util.Vector;

public class TransmitInfosToAllSMs {

    public static TransmitInfosToAllSMs getInstance(){
        return null;
    }
    public void setData(Vector allVec){
    }

}
