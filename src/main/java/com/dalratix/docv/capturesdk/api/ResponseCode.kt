package com.dalratix.docv.capturesdk.api

/** Codes the SDK ends with. The activity's result carries the name and the message. */
enum class ResponseCode(val message: String) {
    CAMERA_PERMISSION_DENIED("Camera permission is denied"),
}
