package com.im.sdk.db.model

/** The signed-in user's profile. */
class IMShareMeModel(var uid: String? = null)
