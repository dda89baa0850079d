/*
 * Makes ChannelList another name for Storage; both denote the same type.
 */
package com.brinodex.instr.scope

typealias ChannelList = Storage
