/*
 * A message counts as unusable when it is null or any of its three fields is blank.
 */
@file:JvmName("LorveraAdMessageKt")

package com.lorvera.sdk.model

fun LorveraAdMessage?.isNullOrBlank() = this == null || content.isBlank() || cancel.isBlank() || confirm.isBlank()
