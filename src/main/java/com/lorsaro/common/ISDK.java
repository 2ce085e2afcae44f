package com.lorsaro.common;

/**
 * The calls the game makes on its activity that an SDK base must answer.
 */
public interface ISDK {
    void ShieldPush(String isPush);
}
