/*
 * Four phases of an assignment: Idle, Start, End and FactorySetEnd.
 */
package com.brinodex.domain.coordinate

enum class AssignPhase {
    Idle,
    Start,
    End,
    FactorySetEnd
}
