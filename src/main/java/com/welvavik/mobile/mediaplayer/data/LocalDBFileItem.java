/*
 * A local file entry whose media URL is a filesystem path. delete and rename act on that path
 * through java.io.File, report success or failure to an optional ActionEventListener, and return 0
 * whatever the outcome. Directories are removed through removeDir, which deletes children
 * depth-first before the directory itself. The thumbnail, genre and format lookups return fixed
 * values.
 */
package com.welvavik.mobile.mediaplayer.data;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;

import java.io.File;

public class LocalDBFileItem extends ContentItem {
    
    private final Uri uri = MediaStore.Files.getContentUri("external");
    
    public LocalDBFileItem(ContentResolver resolver, String Id, String title, int type, List parent) {
        super(Id, title, type, parent);
    }
    
    public LocalDBFileItem(String Id, String title, int type, List parent) {
        super(Id, title, type, parent);
    }
    
    public LocalDBFileItem(String Id, String title, int type, String url, String thumbnail,
            List parent) {
        super(Id, title, type, url, thumbnail, parent);
    }
    
    /**
     * No thumbnail bitmap is produced for any type.
     */
    public Bitmap getThumbBitmap(int type) {
        return null;
    }
    
    public int delete(ActionEventListener e) {
        int ret = 0;
        int result = AppDataDefine.ActionFailure;
        String localPath = getMediaUrl();
        
        File file = new File(localPath);
        
        // Directory removal counts as success only when removeDir reports the directory gone. A
        // plain file depends on the result of File.delete.
        if(file.isDirectory()) {
            if ( removeDir(file) ) {
                result = AppDataDefine.ActionSuccess;
            }
        } else {
        
            if ( file.delete() ) {
                result = AppDataDefine.ActionSuccess;
            }            
        }
        
        if ( e != null ) {
            e.onActionResult(
                    AppDataDefine.ActionDelete,
                    result );   
        }        
        
        return ret;        
    }
    
    public int rename(String newName, ActionEventListener e) {
        int ret = 0;
        String originalPath = getMediaUrl();
        // Keeps the path up to and including its last slash. For example, /sdcard/a/b.jpg renamed
        // to c.jpg gives /sdcard/a/c.jpg.
        String changePath = originalPath.substring(0, originalPath.lastIndexOf("/")+ 1 );
        changePath = changePath + newName;
        
        File originalFile = new File(originalPath);
        File changedFile = new File(changePath);
        
        int result = AppDataDefine.ActionFailure;
        
        // An existing target is reported as a failure and the original is left untouched, so
        // renaming never overwrites another file.
        if ( changedFile.exists() ) {
            if ( e != null ) {
                e.onActionResult(
                        AppDataDefine.ActionRename,
                        AppDataDefine.ActionFailure);
            }
        } else {
            if ( originalFile.renameTo(changedFile) ) {
                result = AppDataDefine.ActionSuccess;
            }
         
            if ( e != null ) {
                e.onActionResult(
                        AppDataDefine.ActionRename,
                        result );   
            }                
        }
        
        return ret;        
    }
   
    /**
     * Deletes a directory tree depth-first. It returns true only when the directory is gone
     * afterwards; a null argument or an exception also gives false.
     */
    public boolean removeDir(File fileNameDir) {
        boolean result = false;
        if (fileNameDir != null)   {
            // 디렉토리 파일리스트만! 가져오기   
            File[] listFile = fileNameDir.listFiles();
            
            try {
                // 디렉토리 하위 파일 삭제 및 디렉토리 삭제
                if (listFile != null && listFile.length > 0) {
                    for (int i = 0; i < listFile.length; i++) {
                        // 파일이면 파일 삭제 재귀함수 이용
                        if (listFile[i].isFile()) {
                            listFile[i].delete();
                        } else {
                            // 재귀함수로 서브디렉토리와 하위파일 모두 삭제       
                            removeDir(listFile[i]);
                        }
                        // After the recursive call empties a subdirectory, this delete removes the
                        // subdirectory itself.
                        listFile[i].delete();
                    }
                }
          
                // 디렉토리 삭제
                if (fileNameDir.exists()) {
                    fileNameDir.delete();
                }
                result = !fileNameDir.exists();
                
            } catch (Exception e) {
                System.err.print(System.err);
            }
        }
        
        return result;
        
    }    

    public String getGenre() {
        return null;
    }

    public String getFormat() {
        return "";
    }
    
}
