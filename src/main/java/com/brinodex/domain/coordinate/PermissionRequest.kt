/*
 * Permission request kinds; Enable is the only one defined here.
 */
package com.brinodex.domain.coordinate

enum class PermissionRequest {
    Enable
}
