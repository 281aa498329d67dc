package com.xk72.charles.lib.multipart;

/**
 * A file part of a multipart body: the file name, content type and content.
 */
public final class MultipartPart {
   private String fileName;
   private String contentType;
   private byte[] content;

   public MultipartPart(String fileName, String contentType, byte[] content) {
      this.fileName = fileName;
      // contentType is the part's own Content-Type value, and may be null when the part had none.
      this.contentType = contentType;
      this.content = content;
   }

   public final String getFileName() { return fileName; }
   public final String getContentType() { return contentType; }
   /**
    * Length of the content in bytes.
    */
   public final int getSize() { return content.length; }
}
