/*
 * Selects between the two graph modes, Normal and Navigation.
 */
package com.brinodex.base

enum class GraphMode {

    /** 普通模式 */
    Normal,

    /** 导航模式 */
    Navigation;
}
