/*
 * Watches a set of folders for job files and reports, per folder, how many finished successfully,
 * failed or are still queued. The constructor parses inFolders into forward-slash paths; each
 * computeMeasures call scans every folder, classifying files by a marker in their name and by
 * modification time against lastTestTime, and emits three values per folder. The first call only
 * reports zeros and stamps lastTestTime, so later runs count only files changed since then. The
 * three dd lists collect per-file details for ATRenderTest_DD and are reset by freeTest.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ATRenderTest extends GenericTest{
	private final int num_Measures = 3;
	ArrayList folders = new ArrayList();
	private String logFilePath = null;
	/**
	 * Instance fields because getInFolderStats increments them; computeMeasures zeroes them before
	 * each folder.
	 */
	private int jobsSucceeded = 0;
	private int jobsFailed = 0;
	private int jobsInQ = 0;
	public ArrayList ddSucceededList = new ArrayList();
	public ArrayList ddFailedList = new ArrayList();
	public ArrayList ddInQList = new ArrayList();
	/**
	 * Together these form the time window: lastTestTime stays -1 until the first call ends.
	 */
	public boolean runningFirstTime = true;
	public long lastTestTime = -1;

	public void freeTest(){
		ddSucceededList = new ArrayList();
		ddFailedList = new ArrayList();
		ddInQList = new ArrayList();
	}

	public ATRenderTest(String args[]){
		super(args);
		String str = getValueForParam("inFolders");
		// Folder paths may be separated by ',', '|' or ';'.
		StringTokenizer tokenizer = new StringTokenizer(str,",|;");
		int count = tokenizer.countTokens();
		for(int i=0;i<count;i++){
			String folder = tokenizer.nextToken();
			folder = findAndReplaceString(folder, "\\", "/");
			System.out.println("Folders = "+folder);
			folders.add(folder);
		}
		setMeasureCount(num_Measures);
	}
	
	/**
	 * Replaces every occurrence by repeatedly cutting the input at the first match; for example
	 * C:\in\a with '\' replaced by '/' gives C:/in/a.
	 */
	public String findAndReplaceString(String msg, String textToReplace, String textToInsert) {
		StringBuffer sb = new StringBuffer();
		while (msg.indexOf(textToReplace) > -1) {
			sb.append(msg.substring(0, msg.indexOf(textToReplace))
					+ textToInsert);
			msg = msg.substring(msg.indexOf(textToReplace)
					+ textToReplace.length(), msg.length());
		}
		// Appends whatever follows the last match; with no match at all the whole input is
		// returned unchanged.
		if (msg.length() > 0) {
			sb.append(msg);
		}

		msg = sb.toString();
		return msg;
	}
	
	public static void main(String[] args) {
		new ATRenderTest(args).computeMeasures(new Hashtable());
	}

	
	public void computeMeasures(Hashtable params) {
		System.out.println("compute measure from ATRenderTest called");
		if(folders==null || folders.size()==0){
			logToErrorFile("ERROR", "ATRenderTest", "IN Folders not configured. Please configure in the eG admin console.");
			return;
		}
		int numOfFolders = folders.size();

		// first run only records the start time and reports zeros
		if(runningFirstTime){
			for(int i=0;i<numOfFolders;i++){
				String folder = (String)folders.get(i);
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				addNewMeasure(folder, measureList);
			}
			runningFirstTime = false;
			lastTestTime = System.currentTimeMillis();
			return;
		}

		for(int i=0;i<numOfFolders;i++){
			String folder = (String)folders.get(i);
			System.out.println("IN Folder = "+folder);
			try{
				File fFolder = new File(folder);
				if(!fFolder.exists()){
					logToErrorFile("ERROR", "ATRenderTest", "Configured IN folder - "+folder+" - doesn't exist.");
					ArrayList measureList = new ArrayList();
					// The same -5 triple is reported for a missing path, a non-directory and any
					// exception, so these cases look alike in the measures.
					measureList.add(new Double(-5));
					measureList.add(new Double(-5));
					measureList.add(new Double(-5));
					addNewMeasure(folder, measureList);
					continue;
				}
				if(!fFolder.isDirectory()){
					logToErrorFile("ERROR", "ATRenderTest", "Configured IN folder - "+folder+" - is not a folder.");
					ArrayList measureList = new ArrayList();
					measureList.add(new Double(-5));
					measureList.add(new Double(-5));
					measureList.add(new Double(-5));
					addNewMeasure(folder, measureList);
					continue;
				}
				jobsSucceeded = 0;
				jobsFailed = 0;
				jobsInQ = 0;
				getInFolderStats(folder);
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(jobsSucceeded));
				measureList.add(new Double(jobsFailed));
				measureList.add(new Double(jobsInQ));
				System.out.println("Measures from within try = "+folder+" --> "+measureList);
				addNewMeasure(folder, measureList);
			}
			catch(Exception e){
				e.printStackTrace();
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				System.out.println("Measures from within catch = "+folder+" --> "+measureList);
				addNewMeasure(folder, measureList);
			}
		}
		// Updated only after every folder is scanned; the next run counts .good and .died files
		// modified after this moment.
		lastTestTime = System.currentTimeMillis();
	}

	private void getInFolderStats(String folderName) {
			File f = new File(folderName);
			try{
				File[] files = f.listFiles();
				// listFiles returns null when the path cannot be listed; the loop then throws, the
				// catch below absorbs it, and the folder is reported with zero counts.
				for(File file: files){
					if(file.isFile()){
						String fileName = file.getName();
						long fileApproxCreateTime = file.lastModified();
						// .good and .died files count only when newer than lastTestTime, while
						// .job files count at any age; an old file whose name holds both .good and
						// .job falls through to the queued branch.
						if((fileName.indexOf(".good")!=-1) && (fileApproxCreateTime >lastTestTime)){
							jobsSucceeded++;
							// Detail format folder@file|date lets the DD class select by folder
							// prefix and cut everything up to '@'.
							ddSucceededList.add(folderName+"@"+fileName+"|"+ new Date(fileApproxCreateTime).toString());
						}
						else if((fileName.indexOf(".died")!=-1) && (fileApproxCreateTime >lastTestTime)){
							jobsFailed++;
							ddFailedList.add(folderName+"@"+fileName+"|"+ new Date(fileApproxCreateTime).toString());
						}
						else if(fileName.indexOf(".job")!=-1){
							jobsInQ++;
							ddInQList.add(folderName+"@"+fileName+"|"+ new Date(fileApproxCreateTime).toString());
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
	}

}
