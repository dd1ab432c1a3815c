/*
 * Collects small inline helpers that build strings from mixed String, Int, Long, Char and object
 * parts, pass the result to logging calls, fill Bundles and maps, do integer and float scaling,
 * and wrap a few Android view, Volley, Parcel, coroutine and H.264 reader calls. Every function is
 * inline, so its body is copied into each call site, and no helper keeps state that another reads.
 * Functions that take a StringBuilder append to the caller's builder and leave it changed. Several
 * of them then return the builder's full contents, not just the part they appended. The file-level
 * suppression lets these bodies refer to members Kotlin would otherwise hide.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("ForumHelper")
@file:JvmMultifileClass

package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.garrobex.mobile.sdk.player.metrics.pixel.TrackingPixelsGenerator
import com.flurry.android.ads.FlurryAdNative
import com.flurry.sdk.ads.bx
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzbbf
import com.google.android.gms.internal.ads.zzbbl
import com.google.android.gms.internal.ads.zzbkh
import com.google.android.gms.internal.ads.zzeyc
import com.googlecode.mp4parser.RequiresParseDetailAspect
import com.googlecode.mp4parser.h264.read.CAVLCReader
import com.huawei.hms.support.log.HMSLog
import com.huawei.secure.android.common.encrypt.utils.b
import com.elmefen.Config


import java.io.File
import java.io.IOException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

import soldelia.forum.app.R
import soldelia.forum.dto.TImage
import soldelia.forum.dto.TNavigation
import soldelia.forum.dto.TPmWrapper
import soldelia.forum.dto.TPost
import soldelia.forum.dto.TThread
import soldelia.forum.service.TPhoneServiceBase
import soldelia.forum.util.TUtil

import org.mp4parser.aspectj.lang.JoinPoint

/**
 * Returns the whole builder text, including anything the caller appended before the view's label.
 */
inline fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
    // exceptionLabel() is package-private in RecyclerView, which this package can't call directly:
    // it is reached by reflection.
    builder.append(RecyclerView::class.java.getDeclaredMethod("exceptionLabel").apply { isAccessible = true }.invoke(view))
    return builder.toString()
}

/**
 * Entries are written in the order key, key1, key2, key3, so when two keys are equal the later
 * value wins: key equal to key2 leaves value2 stored. HashMap accepts a null key and stores it as
 * one entry.
 */
inline fun putIntEntries(
    value: Int, map: HashMap<String?, Int>, key: String?,
    value1: Int, key1: String?, value2: Int, key2: String?,
    value3: Int, key3: String?
) {
    map[key] = value
    map[key1] = value1
    map[key2] = value2
    map[key3] = value3
}

/**
 * Kotlin's plus on a nullable String turns a null s into the text "null", so (null, 5) gives
 * "null5".
 */
inline fun concatStringInt(s: String?, i: Int): String {
    return s + i
}

// The marker arguments only belong to the inlined finally block and are not used here.
inline fun cancelConsumedChannel(markerStart: Int, channel: ReceiveChannel<*>, cause: Throwable?, markerEnd: Int) {
    channel.cancelConsumed(cause)
}

inline fun joinStringIntString(s: String?, i: Int, s1: String?): String {
    return s + i + s1
}

/**
 * The value read depends only on the reader's current position, and the text s + i + s1 is passed
 * to readUE as its message. An IOException from the reader propagates to the caller.
 */
@Throws(IOException::class)
inline fun readUEForKey(s: String, i: Int, s1: String?, reader: CAVLCReader): Int {
    return reader.readUE(StringBuilder(s).append(i).append(s1).toString())
}

/**
 * Concatenation runs left to right as text, so the ints are never added together: ("a", 1, "b", 2)
 * gives "a1b2".
 */
inline fun concatStringIntStringInt(s: String?, i: Int, s1: String?, i1: Int): String {
    return s + i + s1 + i1
}

inline fun concatFiveParts(s: String?, i: Int, s1: String?, i1: Int, s2: String?): String {
    return s + i + s1 + i1 + s2
}

/**
 * substring(i) keeps the characters from index i to the end. An i equal to s.length appends
 * nothing, and a negative i or one past the length throws StringIndexOutOfBoundsException.
 */
inline fun appendSubstring(s: String, i: Int, builder: StringBuilder): String {
    builder.append(s.substring(i))
    return builder.toString()
}

/**
 * A null exception message is appended as "null", and the full builder text, including earlier
 * contents, is passed on with tag.
 */
inline fun logExceptionMessage(e: Exception, builder: StringBuilder, tag: String?) {
    builder.append(e.message)
    b.f(tag, builder.toString())
}

inline fun concatStringLong(s: String?, l: Long): String {
    return s + l
}

/**
 * The last argument s1 is the tag and s + i is the message, the reverse of the argument order;
 * logHmsInfoWithInt, logWarningConcat and logTuConcat follow the same pattern.
 */
inline fun logWarningWithInt(s: String?, i: Int, s1: String?) {
    Log.w(s1, s + i)
}

inline fun concatStringLongString(s: String?, l: Long, s1: String?): String {
    return s + l + s1
}

inline fun logHmsInfoWithInt(s: String?, i: Int, s1: String?) {
    HMSLog.i(s1, s + i)
}

inline fun concatFragment(s: String?, fragment: Fragment?, s1: String?): String {
    return s + fragment + s1
}

// The concatenated text is built but never used.
inline fun formatExceptionString(s: String?, e: Exception?) {
    val result = s + e
}

/**
 * A File becomes its path through toString, and a null file becomes "null".
 */
inline fun concatFile(s: String?, file: File?): String {
    return s + file
}

inline fun logDebugException(s: String?, e: Exception?, s1: String?) {
    Config.LogDebug(s1, s + e)
}

/**
 * Integer division happens before the subtraction and truncates: height 10, divisor 3 and total 20
 * give 20 - 3 = 17. A divisor of 0 throws ArithmeticException.
 */
inline fun remainingRectHeight(rect: Rect, divisor: Int, total: Int): Int {
    return total - rect.height() / divisor
}

inline fun logWarningConcat(s: String?, s1: String?, s2: String?) {
    Log.w(s2, s + s1)
}

inline fun concatFileString(s: String?, file: File?, s1: String?): String {
    return s + file + s1
}

inline fun logTuConcat(s: String?, s1: String?, s2: String?) {
    TUtil.log(s2, s + s1)
}

/**
 * o enters the text through its toString, and null enters as "null".
 */
inline fun concatObject(s: String?, o: Any?): String {
    return s + o
}

inline fun appendIntStringString(builder: StringBuilder, i: Int, s: String?, s1: String?) {
    builder.append(i)
    builder.append(s)
    builder.append(s1)
}

inline fun concatStrings(s: String?, s1: String?): String {
    return s + s1
}

/**
 * indexOf returns -1 when s is not in the path, so the result then stays i unless i is below -1.
 * With path "/a/b", s "/b" and i 0, the result is 2.
 */
inline fun maxFullPathIndex(image: TImage, s: String, i: Int): Int {
    return Math.max(i, image.fullpath.indexOf(s))
}

inline fun concatThreeStrings(s: String?, s1: String?, s2: String?): String {
    return s + s1 + s2
}

inline fun appendStringCharString(builder: StringBuilder, s: String?, c: Char, s1: String?) {
    builder.append(s)
    builder.append(c)
    builder.append(s1)
}

inline fun concatFourStrings(s: String?, s1: String?, s2: String?, s3: String?): String {
    return s + s1 + s2 + s3
}

/**
 * The builder text after appending s, including earlier contents, is passed on together with i and
 * s1.
 */
inline fun appendAndLogBoolean(builder: StringBuilder, s: String?, i: Int, s1: String?) {
    builder.append(s)
    bx.a(i, s1, builder.toString())
}

inline fun joinTrackingPixels(s: String, list: ArrayList<String>, builder: StringBuilder): String {
    builder.append(TrackingPixelsGenerator.join(s, list))
    return builder.toString()
}

inline fun appendAndLogWarning(builder: StringBuilder, s: String?, s1: String?) {
    builder.append(s)
    Log.w(s1, builder.toString())
}

/**
 * String.format uses the default locale, so numbers may render with local separators. A format
 * needing more arguments than os holds throws an IllegalFormatException before anything is
 * appended.
 */
inline fun appendFormatted(s: String, os: Array<Any?>, builder: StringBuilder): String {
    builder.append(String.format(s, *os))
    return builder.toString()
}

inline fun appendAndLogTu(builder: StringBuilder, s: String?, s1: String?) {
    builder.append(s)
    TUtil.log(s1, builder.toString())
}

inline fun appendIntChar(builder: StringBuilder, i: Int, c: Char): String {
    builder.append(i)
    builder.append(c)
    return builder.toString()
}

inline fun appendThreeStrings(builder: StringBuilder, s: String?, s1: String?, s2: String?) {
    builder.append(s)
    builder.append(s1)
    builder.append(s2)
}

/**
 * The index counts back from the end, so i must be negative: with "abc" and i -1 the index is 2,
 * and c replaces the "c". An i of 0 or more, or below minus the length, throws
 * IndexOutOfBoundsException.
 */
inline fun setCharAtOffset(builder: StringBuilder, i: Int, c: Char): String {
    builder.setCharAt(builder.length + i, c)
    return builder.toString()
}

inline fun appendFourStrings(builder: StringBuilder, s: String?, s1: String?, s2: String?, s3: String?) {
    builder.append(s)
    builder.append(s1)
    builder.append(s2)
    builder.append(s3)
}

inline fun appendIntString(builder: StringBuilder, i: Int, s: String?): String {
    builder.append(i)
    builder.append(s)
    return builder.toString()
}

inline fun appendBooleanAndLogTu(builder: StringBuilder, z: Boolean, s: String?) {
    builder.append(z)
    TUtil.log(s, builder.toString())
}

/**
 * The trim predicate drops leading and trailing characters at or below the space, which covers
 * spaces, tabs and newlines; the text "  ab \n" counts as 2.
 */
inline fun trimmedTextLength(text: EditText): Int {
    return TUtil.Null2Str(text.text.toString()).trim { it <= ' ' }.length
}

inline fun putThreadFid(thread: TThread, bundle: Bundle, s: String?) {
    bundle.putString(s, TUtil.Null2Str(thread.fid))
}

inline fun appendLongChar(builder: StringBuilder, l: Long, c: Char): String {
    builder.append(l)
    builder.append(c)
    return builder.toString()
}

inline fun putThreadTid(thread: TThread, bundle: Bundle, s: String?) {
    bundle.putString(s, TUtil.Null2Str(thread.tid))
}

inline fun appendLongString(builder: StringBuilder, l: Long, s: String?): String {
    builder.append(l)
    builder.append(s)
    return builder.toString()
}

inline fun hasAssetValue(fan: FlurryAdNative, s: String): Boolean {
    return TUtil.isNotEmpty(fan.getAsset(s).value)
}

inline fun appendStringTwoChars(builder: StringBuilder, s: String?, c: Char, c1: Char): String {
    builder.append(s)
    builder.append(c)
    builder.append(c1)
    return builder.toString()
}

inline fun appendTwoStrings(builder: StringBuilder, s: String?, s1: String?): String {
    builder.append(s)
    builder.append(s1)
    return builder.toString()
}

/**
 * Maps value from a frame starting at origin to one starting at offset: value 5, origin 1, scale 2
 * and offset 3 give (5 - 1) * 2 + 3 = 11.
 */
inline fun scaleWithOffset(value: Float, origin: Float, scale: Float, offset: Float): Float {
    return (value - origin) * scale + offset
}

inline fun buildThreeStrings(builder: StringBuilder, s: String?, s1: String?, s2: String?): String {
    builder.append(s)
    builder.append(s1)
    builder.append(s2)
    return builder.toString()
}

/**
 * Like any Int addition, an overflowing sum wraps around without an error.
 */
inline fun sumFourInts(i: Int, i1: Int, i2: Int, i3: Int): Int {
    return i + i1 + i2 + i3
}

inline fun buildFourStrings(builder: StringBuilder, s: String?, s1: String?, s2: String?, s3: String?): String {
    builder.append(s)
    builder.append(s1)
    builder.append(s2)
    builder.append(s3)
    return builder.toString()
}

/**
 * Follows the same -1 rule as maxFullPathIndex, applied to the thumbnail path.
 */
inline fun maxThumbIndex(image: TImage, s: String, i: Int): Int {
    return Math.max(i, image.thumbPath.indexOf(s))
}

@Throws(IOException::class)
inline fun readBoolForKey(s: String, i: Int, s1: String?, reader: CAVLCReader): Boolean {
    return reader.readBool(StringBuilder(s).append(i).append(s1).toString())
}

inline fun forumFidOrEmpty(navigation: TNavigation): String {
    return TUtil.Null2Str(navigation.getForum().getFid())
}

/**
 * Kotlin == is null-safe here, so an author whose group id is null gives false rather than
 * throwing.
 */
inline fun isSameGroup(post: TPost, s: String): Boolean {
    return s == post.getAuthor().getGroupid()
}

inline fun groupGidOrEmpty(navigation: TNavigation): String {
    return TUtil.Null2Str(navigation.getGroup().getGid())
}

inline fun pmCount(wrapper: TPmWrapper): Int {
    return wrapper.getPmList().getPm().size
}

inline fun newBuilderWithChar(c: Char): StringBuilder {
    return StringBuilder().append(c)
}

/**
 * Yields a Bundle holding one key; a null key is passed straight to putString.
 */
inline fun bundleWithString(s: String?, s1: String?): Bundle {
    val bundle = Bundle()
    bundle.putString(s, s1)
    return bundle
}

// A null string counts as the text "null".
inline fun lengthPlusInt(s: String?, i: Int): Int {
    return s.toString().length + i
}

/**
 * A repeated key overwrites: if s equals s2, only s3 is kept under it.
 */
inline fun bundleWithTwoStrings(s: String?, s1: String?, s2: String?, s3: String?): Bundle {
    val bundle = Bundle()
    bundle.putString(s, s1)
    bundle.putString(s2, s3)
    return bundle
}

/**
 * StringBuilder(i) with an Int only sets the initial capacity, so i never appears in the text:
 * (16, "a", 1, "b", 2) builds "a1b2".
 */
inline fun buildIntStringIntStringInt(i: Int, s: String?, i1: Int, s1: String?, i2: Int): StringBuilder {
    return StringBuilder(i)
            .append(s)
            .append(i1)
            .append(s1)
            .append(i2)
}

/**
 * The returned RemoteException carries neither s nor e; they are only passed to zzbbf.zzg before
 * it is built.
 */
inline fun remoteExceptionLogged(s: String?, e: Throwable?): RemoteException {
    zzbbf.zzg(s, e)
    return RemoteException()
}

/**
 * As in buildIntStringIntStringInt, i is only the builder's initial capacity and does not appear
 * in the text.
 */
inline fun newBuilderFourStrings(i: Int, s: String?, s1: String?, s2: String?, s3: String?): StringBuilder {
    return StringBuilder(i)
            .append(s)
            .append(s1)
            .append(s2)
            .append(s3)
}

/**
 * parent supplies only the context, and root may be a different group. With a null root,
 * attachToRoot has no effect and the view gets no layout params generated by a parent.
 */
inline fun inflateView(parent: ViewGroup, layoutRes: Int, root: ViewGroup?, attachToRoot: Boolean): View {
    return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot)
}

/**
 * A button that is missing, or whose params are not LinearLayout params, is skipped. Width 0 with
 * weight 1 makes LinearLayout split the space by weight alone, so each of the two buttons takes
 * half, and assigning the params back triggers a new layout.
 */
inline fun fixDialogTwoButtonsLayout(dialog: AlertDialog) {
    // Called once the dialog is shown: its own two buttons share the bar's width equally.
    for (id in intArrayOf(R.id.btn_negative, R.id.btn_positive)) {
        val button = dialog.findViewById<View>(id) ?: continue
        val params = button.layoutParams as? LinearLayout.LayoutParams ?: continue
        params.width = 0
        params.weight = 1f
        button.layoutParams = params
    }
}

inline fun newBuilderFromString(s: String?): StringBuilder {
    return StringBuilder().append(s)
}

/**
 * addRule with only a verb suits rules that need no anchor view, such as
 * RelativeLayout.CENTER_IN_PARENT.
 */
inline fun relativeLayoutParams(width: Int, height: Int, rule: Int): RelativeLayout.LayoutParams {
    val params = RelativeLayout.LayoutParams(width, height)
    params.addRule(rule)
    return params
}

inline fun newBuilderStringIntString(s: String?, i: Int, s1: String?): StringBuilder {
    return StringBuilder()
            .append(s)
            .append(i)
            .append(s1)
}

/**
 * The parcel is recycled right after the binder is read, so the caller must not use it afterwards.
 * A null binder yields null.
 */
inline fun readObjectWrapper(parcel: Parcel): IObjectWrapper? {
    val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return wrapper
}

inline fun newBuilderFiveParts(s: String?, i: Int, s1: String?, i1: Int, s2: String?): StringBuilder {
    return StringBuilder()
            .append(s)
            .append(i)
            .append(s1)
            .append(i1)
            .append(s2)
}

inline fun resolveAdRequest(request: zzbkh): zzbbl {
    val adRequest = zzbkh.zzC(request).zzc()
    zzeyc.zzb(adRequest)
    return adRequest
}

inline fun newBuilderStringLongString(s: String?, l: Long, s1: String?): StringBuilder {
    return StringBuilder()
            .append(s)
            .append(l)
            .append(s1)
}

/**
 * An index outside the sequence throws IndexOutOfBoundsException before function runs.
 */
inline fun applyFunctionToCharAt(sequence: CharSequence, i: Int, function: (Char) -> Any?): Any? {
    return function.invoke(sequence[i])
}

inline fun newBuilderFromTwo(s: String, s1: String?): StringBuilder {
    return StringBuilder(s).append(s1)
}

/**
 * Multiplying before dividing keeps precision: (10 - 4) * 5 / 4 = 30 / 4 = 7, whereas dividing
 * first would give 5. The product can overflow Int, and an i3 of 0 throws ArithmeticException.
 */
inline fun scaledRatio(i: Int, i1: Int, i2: Int, i3: Int): Int {
    return (i - i1) * i2 / i3
}

inline fun newBuilderConcat(s: String?, s1: String?): StringBuilder {
    return StringBuilder()
            .append(s)
            .append(s1)
}

/**
 * Converting i first makes + string concatenation: (3, "x") gives "3x".
 */
inline fun concatIntString(i: Int, s: String?): String {
    return i.toString() + s
}

inline fun newBuilderThree(s: String?, s1: String?, s2: String?): StringBuilder {
    return StringBuilder().append(s).append(s1).append(s2)
}

/**
 * Here too the leading Int is the builder's capacity, so (16, "a", 2) gives "a2"; the same holds
 * for the other builders below that start from i.
 */
inline fun buildIntStringIntToString(i: Int, s: String?, i1: Int): String {
    return StringBuilder(i).append(s).append(i1).toString()
}

/**
 * The aspect's before advice runs first, and then a builder starting with s is returned for the
 * caller to finish.
 */
inline fun beforeAspectBuilder(point: JoinPoint, s: String): StringBuilder {
    RequiresParseDetailAspect.aspectOf().before(point)
    return StringBuilder(s)
}

inline fun buildIntStrIntStrToString(i: Int, s: String?, i1: Int, s1: String?): String {
    return StringBuilder(i).append(s).append(i1).append(s1).toString()
}

/**
 * The arithmetic wraps on overflow, so the result can turn negative.
 */
inline fun scaledHashCode(s: String, i: Int, i1: Int): Int {
    return (s.hashCode() + i) * i1
}

inline fun buildFiveParts(i: Int, s: String?, i1: Int, s1: String?, i2: Int): String {
    return StringBuilder(i)
            .append(s)
            .append(i1)
            .append(s1)
            .append(i2)
            .toString()
}

/**
 * Any list already stored under o is replaced. The map and the caller share the returned list, so
 * items the caller adds can be read through the map.
 */
inline fun putNewListLinked(map: LinkedHashMap<Any?, Any?>, o: Any?): ArrayList<Any> {
    val list = ArrayList<Any>()
    map.put(o, list)
    return list
}

inline fun buildIntStringLong(i: Int, s: String?, l: Long): String {
    return StringBuilder(i).append(s).append(l).toString()
}

/**
 * Works like putNewListLinked for any mutable map, and the entry order then follows that map's own
 * type.
 */
inline fun putNewList(map: MutableMap<Any?, Any?>, o: Any?): ArrayList<Any> {
    val list = ArrayList<Any>()
    map.put(o, list)
    return list
}

inline fun buildIntStringString(i: Int, s: String?, s1: String?): String {
    return StringBuilder(i).append(s).append(s1).toString()
}

inline fun newHashMapWithEntry(s: String?, s1: String?): HashMap<String?, String?> {
    val map = HashMap<String?, String?>()
    map.put(s, s1)
    return map
}

inline fun buildIntThreeStrings(i: Int, s: String?, s1: String?, s2: String?): String {
    return StringBuilder(i).append(s).append(s1).append(s2).toString()
}

/**
 * The two pairs are put in order, so if s2 equals s, s3 wins. They go into whatever map
 * getInitCommonApiParams returns.
 */
inline fun putCommonApiParams(s: String?, s1: String?, s2: String?, s3: String?): MutableMap<String, String> {
    val map = TPhoneServiceBase.getInitCommonApiParams()
    map.put(s, s1)
    map.put(s2, s3)
    return map
}

inline fun buildIntFourStrings(i: Int, s: String?, s1: String?, s2: String?, s3: String?): String {
    return StringBuilder(i).append(s).append(s1).append(s2).append(s3).toString()
}

// Rethrows the exception if the resumed coroutine result is a failure.
inline fun newIntRef(result: Any?): Ref.IntRef {
    Result.success(result).getOrThrow()
    return Ref.IntRef()
}

inline fun textValue(text: EditText): String {
    return TUtil.Null2Str(text.text.toString())
}

// Rethrows the exception if the resumed coroutine result is a failure.
inline fun newObjectRef(result: Any?): Ref.ObjectRef<Any?> {
    Result.success(result).getOrThrow()
    return Ref.ObjectRef()
}

/**
 * Trims the same characters as trimmedTextLength but returns the text itself.
 */
inline fun trimmedText(text: EditText): String {
    return TUtil.Null2Str(text.text.toString()).trim { it <= ' ' }
}

/**
 * DefaultRetryPolicy grows the timeout by the current timeout times backoffMultiplier on each
 * retry, so 2500, 1 and 1f allow one retry with 5000 ms. The policy is set on request but
 * queuedRequest is what gets queued, so the policy governs the queued call only when both
 * arguments are the same object.
 */
inline fun addRequestWithRetry(
    timeoutMs: Int, maxRetries: Int, backoffMultiplier: Float,
    request: TPhoneServiceBase.ApiGsonRequest,
    queuedRequest: TPhoneServiceBase.ApiGsonRequest
) {
    request.setRetryPolicy(DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier))
    TPhoneServiceBase.getRequestQueue().add(queuedRequest)
}

/**
 * Integer math runs left to right: 7 * 3 / 2 + 1 = 21 / 2 + 1 = 11. An i2 of 0 throws
 * ArithmeticException.
 */
inline fun scaledPlusOffset(i: Int, i1: Int, i2: Int, i3: Int): Int {
    return i * i1 / i2 + i3
}

// The marker arguments only belong to the inlined finally block and are not used here.
inline fun restoreCanvasCount(markerStart: Int, canvas: Canvas, count: Int, markerEnd: Int) {
    // Pops every save above count, returning the canvas to the matrix and clip it had before the
    // save() call that returned count.
    canvas.restoreToCount(count)
}
