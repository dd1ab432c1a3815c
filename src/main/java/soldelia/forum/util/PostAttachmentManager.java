/*
 * Handles the strings used for post attachments: "file|description" pairs, image extension checks,
 * and file names of the form "paid<aid>_<name>". It also takes the last path segment of a URL.
 * Every method is static and works only on its arguments. The public static fields hold a photo
 * path list, an attach flag and a count shared by callers.
 */
package soldelia.forum.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

import unnamed.ForumHelper;

public class PostAttachmentManager
{
    public static final String descDelimiter = "|";
    public static ArrayList<String> _photoPaths = new ArrayList<String>();

    public static boolean allowpostattach = true;

    public static int _numPhotoAdded = 0;

    /**
     * The match is case-insensitive on the text after the last dot, so "A.JPG" passes while
     * "a.bmp" or "noext" do not.
     */
    public static boolean checkImageFileType(String Imagefilename)
    {
        String fileType = getFileExtension(Imagefilename);
        boolean isImageFileType = false;

        if (TUtil.isNotNullAndisNotEmpty(fileType)) {
            if (fileType.equalsIgnoreCase("jpg") ||
                fileType.equalsIgnoreCase("jpeg") ||
                fileType.equalsIgnoreCase("gif") ||
                fileType.equalsIgnoreCase("png"))
            {
                isImageFileType = true;
            }
            else {
                isImageFileType = false;
            }
        }
        else {
            isImageFileType = false;
        }

        return isImageFileType;
    }

    /**
     * "a.jpg|cat" gives "a.jpg". A string with no delimiter, or one that starts with it (pos 0),
     * is returned whole.
     */
    public static String getFileNamePart(String attachmentStr)
    {
        int pos = attachmentStr.indexOf(descDelimiter);
        String filePart = "";

        if (pos > 0) {
            filePart = attachmentStr.substring(0, pos);
        }
        else {
            filePart = attachmentStr;
        }

        return filePart;
    }

    /**
     * "a.jpg|cat" gives "cat". A leading "|" does not count as a delimiter, so "|cat" gives "".
     */
    public static String getDescPart(String attachmentStr)  {
        int pos = attachmentStr.indexOf(descDelimiter);
        String descPart = "";

        if (pos > 0) {
            //--Skip the delimiter itself.
            int startPos = pos+1;
            descPart = attachmentStr.substring(startPos, attachmentStr.length());
        }

        return descPart;
    }

    /**
     * With an existing description, the file part is kept and the description is swapped:
     * "a.jpg|cat" with "dog" gives "a.jpg|dog". Otherwise the delimiter and new text are added to
     * the whole string: "a.jpg" gives "a.jpg|dog".
     */
    public static String replaceDescPart(String orgStr, String newDescPart)
    {
        String filePart  = "";
        String descPart  = "";
        String dummyStr  = "";
        String newContent = "";

        descPart = getDescPart(orgStr);

        if (descPart.length() > 0) {
            dummyStr += "replaceDescPart(): after getDescPart(), Orgstr=" + orgStr;
            TUtil.printMessage(dummyStr);

            //--[orgfileName]|[newdesc]
            int pos = orgStr.indexOf(descDelimiter);
            filePart = orgStr.substring(0, pos);
            newContent = ForumHelper.concatThreeStrings(filePart, descDelimiter, newDescPart);
        }
        else {
            //--[orgStr]|[newdesc]
            newContent = ForumHelper.concatThreeStrings(orgStr, descDelimiter, newDescPart);
        }

        return newContent;
    }

    /**
     * Uses the last dot: "x.tar.gz" gives "gz". Both "x." and names with no dot give "".
     */
    public static String getFileExtension(String file)
    {
        String extension = "" ;
        int i            = 0 ;
        int index        = 0 ;
        if (file == null) {
            return "";
        }

        i = file.lastIndexOf('.') ;

        if (i < 0) {
            extension = "" ;
        }
        else {
            // + 1 to avoid the whole . will be included
            index      = i + 1 ;
            extension  = (file.substring(index)) ;
        }
        return extension ;
    }

    /**
     * Image names keep their own extension: aid "12" with "cat.PNG" gives "paid12_cat.PNG". Other
     * names, or names whose only dot is at position 0, get ".png" added: "cat" gives
     * "paid12_cat.png". An empty or null aid or name returns "".
     */
    public static String retrievePostAttachmentImageFilename(String aid, String tmpInputFile)
    {
        String outputFile = "";

        if (TUtil.Null2Str(aid).length() < 1 ||
            TUtil.Null2Str(tmpInputFile).length() < 1)
        {
            return "";
        }

        int startIndexLen = tmpInputFile.lastIndexOf(".");

        if (checkImageFileType(tmpInputFile) && startIndexLen > 0)
        {
            outputFile = ForumHelper.concatFourStrings("paid", aid, "_", tmpInputFile);
        }
        else
        {
            outputFile = "paid" + aid + "_" + tmpInputFile + ".png";
        }

        return outputFile;
    }

    /**
     * Reverses the prefix: "paid12_cat.png" gives "12". A name starting with "paid" must contain
     * "_", or substring gets -1 and throws StringIndexOutOfBoundsException. Other names give "".
     */
    public static String retrieveAidFromPostAttachmentImageFilename(String imageFilename)
    {
        String aid = "";

        if (TUtil.Null2Str(imageFilename).length() < 1)
        {
            return "";
        }
        //--Attachment filename has aid [paid][aid]_fn.fileExt
        if (imageFilename.startsWith("paid") == true)
        {
            String attachPrefixStr = imageFilename.substring(0, imageFilename.indexOf("_"));
            TUtil.printMessage("retrieveAidFromPostAttachmentImageFilename(): attachment prefix=" + attachPrefixStr);
            aid = attachPrefixStr.replace("paid", "");
        }

        return aid;
    }

    public static String getFileNamefromURL(String fullPathImgFilename)  {
        StringTokenizer st    = new StringTokenizer(fullPathImgFilename, "/");
        String dummyFilename  = "";

        while (st.hasMoreTokens()) {
            dummyFilename = st.nextToken();
        }
        return dummyFilename;
    }

}
