/*
 * Empty interface that types the primary and secondary bus settings in BusInfo.
 */
package com.brinodex.instr.scope

interface BusConfig {

}
