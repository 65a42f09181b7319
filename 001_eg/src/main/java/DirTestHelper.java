/*
 * Walks a directory tree with java.nio and returns a five-entry list: total size, file count,
 * directory count, the count of files modified after the given time, and the changed paths, each
 * followed by "@#@". DirTest reads these entries by position. The walk depth is 1 when
 * subdirectories are not wanted and unlimited otherwise.
 */
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;

 public class DirTestHelper {

     public ArrayList getDirectoryDetails(String filePath,  boolean subDirFlag, long lastModTime) throws IOException {
         Path rootPath = Paths.get(filePath);  

         // The anonymous visitor can only capture final locals, so the counters are mutable
         // AtomicLong holders.
         final java.util.concurrent.atomic.AtomicLong size =  new java.util.concurrent.atomic.AtomicLong(0);
         final  java.util.concurrent.atomic.AtomicLong noOfFiles = new java.util.concurrent.atomic.AtomicLong(0);
         final  java.util.concurrent.atomic.AtomicLong noOfFailedFiles = new java.util.concurrent.atomic.AtomicLong(0);
         final  java.util.concurrent.atomic.AtomicLong noOfSubDir = new java.util.concurrent.atomic.AtomicLong(0);
         final  java.util.concurrent.atomic.AtomicLong noOfFilesModified = new java.util.concurrent.atomic.AtomicLong(0);
         final  StringBuffer fListArray = new StringBuffer();        
          long lastModifiedTime = lastModTime;
          final boolean subFolderFlag = subDirFlag;

          ArrayList details = new ArrayList();
          try {
              // At depth 1, entries directly under the root, subdirectories included, reach
              // visitFile instead of preVisitDirectory.
              int depth = 1;
              if (subDirFlag) {
                  depth = Integer.MAX_VALUE;
              }
              Files.walkFileTree(rootPath, Collections.<FileVisitOption>emptySet(), depth,
                      new SimpleFileVisitor<Path>() {
                  @Override
                  public FileVisitResult preVisitDirectory(Path currentPath, BasicFileAttributes attrs) throws IOException {
                      //the root folder is counted here as well
                       if (subFolderFlag) {
                          // In the recursive walk every directory is counted here, the root
                          // included.
                          noOfSubDir.addAndGet(1);
                       }
                    return FileVisitResult.CONTINUE;
                  }


                  @Override
                  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                      // In the non-recursive walk this also adds the size attribute of
                      // subdirectories seen at depth 1.
                      size.addAndGet(attrs.size());
					 if (!subFolderFlag) {
						 if (attrs.isDirectory()) {
                                   noOfSubDir.addAndGet(1);
                        }
                    }
                    if (!attrs.isDirectory()) {
                                 noOfFiles.addAndGet(1);
                                 long l = attrs.lastModifiedTime().toMillis() ;
                                // Only files modified strictly after the reference time count as
                                // changed.
                                if( l > lastModifiedTime) {
                                    fListArray.append(file.toString()+ "@#@");
                                    noOfFilesModified.addAndGet(1);

                                }
                    }
                  return FileVisitResult.CONTINUE;
                  }   

                  @Override
                  public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException { 
                      
                      System.out.println("[DirTestHelper] skipped: " + file + "; exception = " + exc);
                      
                       // Unreadable entries are logged and skipped so the walk continues; they are
                       // not counted in any returned value.
                       noOfFailedFiles.addAndGet(1);
                       return FileVisitResult.CONTINUE;
                  }
              });
                String listArrayStr =  fListArray.toString();
                details.add(new Long(size.get()));
                details.add(new Long(noOfFiles.get()));
                details.add( new Long(noOfSubDir.get ()));
                details.add(new Long(noOfFilesModified.get()));
                details.add(listArrayStr);
              }
              catch (Exception e) {
                  // If the walk throws, the list is returned empty, and DirTest then keeps its
                  // zero totals for that directory.
                  e.printStackTrace();
               }
              return details;
        }
 }
