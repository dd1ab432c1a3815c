/*
 * Writes SDK errors and warnings to the Android log under one fixed tag. It offers extension
 * functions on any caller, plus top-level forms that take the caller as the first argument and
 * forward to them. When LorveraSettingsManager.remoteDebug is set, each message is prefixed with
 * the caller's simple class name in square brackets, and a FunctionTag adds its name in angle
 * brackets before the message.
 */
package com.lorvera.sdk.utils

import android.util.Log
import com.lorvera.sdk.settings.LorveraSettingsManager

// Debug and info calls only resolve the caller's class name and tag; nothing is written to the log
fun Any.debugLog(message: String) { if (LorveraSettingsManager.remoteDebug) this::class.java.simpleName else LorveraSettingsManager.debug }
/**
 * For example, an error "timeout" from class Foo logs "[Foo] timeout" when remoteDebug is on and
 * just "timeout" when it is off.
 */
fun Any.errorLog(message: String) { if (LorveraSettingsManager.remoteDebug) Log.e("Lorvera-5.3.2-13", "[${this::class.java.simpleName}] $message") else Log.e("Lorvera-5.3.2-13", message) }
fun Any.infoLog(message: String) { if (LorveraSettingsManager.remoteDebug) this::class.java.simpleName }
fun Any.warningLog(message: String) { if (LorveraSettingsManager.remoteDebug) Log.w("Lorvera-5.3.2-13", "[${this::class.java.simpleName}] $message") else Log.w("Lorvera-5.3.2-13", message) }

fun Any.infoLog(message: String, tag: FunctionTag) { if (LorveraSettingsManager.remoteDebug) { this::class.java.simpleName; tag.name } else tag.name }
fun Any.debugLog(message: String, tag: FunctionTag) { if (LorveraSettingsManager.remoteDebug) { this::class.java.simpleName; tag.name } else if (LorveraSettingsManager.debug) tag.name }
/**
 * The tag name appears whether or not remoteDebug is set: NETWORK with "failed" from Foo gives
 * "[Foo] <NETWORK> failed" or "<NETWORK> failed".
 */
fun Any.errorLog(message: String, tag: FunctionTag) { if (LorveraSettingsManager.remoteDebug) Log.e("Lorvera-5.3.2-13", "[${this::class.java.simpleName}] <${tag.name}> $message") else Log.e("Lorvera-5.3.2-13", "<${tag.name}> $message") }
fun Any.warningLog(message: String, tag: FunctionTag) { if (LorveraSettingsManager.remoteDebug) Log.w("Lorvera-5.3.2-13", "[${this::class.java.simpleName}] <${tag.name}> $message") else Log.w("Lorvera-5.3.2-13", "<${tag.name}> $message") }

fun Any.infoLog(message: String, exception: Exception) { if (LorveraSettingsManager.remoteDebug) this::class.java.simpleName }
/**
 * Takes any Throwable, not only Exception, and passes it to Log.e so its stack trace is written
 * after the message.
 */
fun Any.errorLog(message: String, exception: Throwable) { if (LorveraSettingsManager.remoteDebug) Log.e("Lorvera-5.3.2-13", "[${this::class.java.simpleName}] $message", exception) else Log.e("Lorvera-5.3.2-13", message, exception) }
/**
 * Unlike the error forms, the warning forms with an exception accept only Exception, so a plain
 * Throwable cannot be logged as a warning.
 */
fun Any.warningLog(message: String, exception: Exception) { if (LorveraSettingsManager.remoteDebug) Log.w("Lorvera-5.3.2-13", "[${this::class.java.simpleName}] $message", exception) else Log.w("Lorvera-5.3.2-13", message, exception) }

fun Any.infoLog(message: String, exception: Exception, tag: FunctionTag) { if (LorveraSettingsManager.remoteDebug) { this::class.java.simpleName; tag.name } else tag.name }
fun Any.errorLog(message: String, exception: Throwable, tag: FunctionTag) { if (LorveraSettingsManager.remoteDebug) Log.e("Lorvera-5.3.2-13", "[${this::class.java.simpleName}] <${tag.name}> $message", exception) else Log.e("Lorvera-5.3.2-13", "<${tag.name}> $message", exception) }
fun Any.warningLog(message: String, exception: Exception, tag: FunctionTag) { if (LorveraSettingsManager.remoteDebug) Log.w("Lorvera-5.3.2-13", "[${this::class.java.simpleName}] <${tag.name}> $message", exception) else Log.w("Lorvera-5.3.2-13", "<${tag.name}> $message", exception) }

// The same logs in the form the SDK calls them: debugLog(caller, message[, exception][, tag]).
@JvmName("debugLogFor") fun debugLog(caller: Any, message: String, tag: FunctionTag? = null) { if (tag == null) caller.debugLog(message) else caller.debugLog(message, tag) }
/**
 * Each top-level form picks the tagged or untagged extension depending on whether tag is null, so
 * omitting the tag gives the message without any angle-bracket part.
 */
@JvmName("infoLogFor") fun infoLog(caller: Any, message: String, tag: FunctionTag? = null) { if (tag == null) caller.infoLog(message) else caller.infoLog(message, tag) }
@JvmName("errorLogFor") fun errorLog(caller: Any, message: String, tag: FunctionTag? = null) { if (tag == null) caller.errorLog(message) else caller.errorLog(message, tag) }
/**
 * Shares the JVM name errorLogFor with the overload above; Java callers tell them apart by their
 * parameter types.
 */
@JvmName("errorLogFor") fun errorLog(caller: Any, message: String, exception: Throwable, tag: FunctionTag? = null) { if (tag == null) caller.errorLog(message, exception) else caller.errorLog(message, exception, tag) }
@JvmName("warningLogFor") fun warningLog(caller: Any, message: String, tag: FunctionTag? = null) { if (tag == null) caller.warningLog(message) else caller.warningLog(message, tag) }
@JvmName("warningLogFor") fun warningLog(caller: Any, message: String, exception: Exception, tag: FunctionTag? = null) { if (tag == null) caller.warningLog(message, exception) else caller.warningLog(message, exception, tag) }
