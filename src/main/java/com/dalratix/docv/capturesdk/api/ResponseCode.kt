/*
 * Lists the codes the SDK can end with, each with a readable message.
 */
package com.dalratix.docv.capturesdk.api

enum class ResponseCode(val message: String) {
    CAMERA_PERMISSION_DENIED("Camera permission is denied"),
}
