package com.allavik.wqqx.server;

import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DuBaoParser {

    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * made, each with its own parsed pages.
     */
    private static DuBaoParser mInstance;
    /**
     * Receives progress values from downloadData(int); left null, progress reports are simply
     * dropped.
     */
    protected onDownloadProgressUpdateListener mListener;
  
    public void setDownloadProgressUpdateListener(onDownloadProgressUpdateListener listener) {  
        mListener = listener;  
    }  
    /**
     * Forwards one progress value to the listener if one is set, otherwise does nothing.
     */
    public void updateProgress(int percent) {  
        if(mListener != null)  
            mListener.onDownloadProgressUpdate(percent);  
    }
    
    public interface onDownloadProgressUpdateListener{
    	public abstract void onDownloadProgressUpdate(int percent);  
    }
    
	/**
	 * Static, so every instance shares the dates found by loadDutyDays; index 0 is the newest
	 * date, and every int date index in this class refers to this list.
	 */
	private static List<Date> dateList = new ArrayList<Date>();
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so the first entry belongs to Sunday (value 1)
	 * and the last to Saturday (value 7).
	 */
	private static String[] WEEK = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
    private static final int WEEKDAYS = 7;
	
	public static DuBaoParser getInstance() {
        if (mInstance == null) {
        	mInstance = new DuBaoParser();
        }
        return mInstance;
    }
    
    /**
     * Pages in the order their XML files parsed successfully; load clears and refills it on every
     * setDate.
     */
    private List<Page> qxb = null;
    private static final String TAG_START = "汇智";
    private static final String TAG_PAGE = "版面";
    private static final String TAG_DATE= "日期";
    private static final String TAG_ISSUENO= "期号";
    private static final String TAG_VERNO= "版号";
    private static final String TAG_VERNAME= "版名";
    private static final String TAG_ARTICLE = "文章";
    private static final String TAG_ID = "标识";
    private static final String TAG_TITLE= "标题";
    private static final String TAG_NEXTTO= "下转";
    private static final String TAG_HEAD= "引题";
    private static final String TAG_AUTHOR= "作者";
    private static final String TAG_PARAGRAPH= "段落";
    private static final String TAG_PIC = "图片";
    private static final String TAG_FILE = "文件";
    private static final String TAG_SUBTITLE = "副题";
    private static final String TAG_COORD = "顶点";
    /**
     * Current date as yyyyMMdd; getUrl returns an empty string while this is null or empty.
     */
    private String mCurDate;
    /**
     * Remote base folder for the current date, the fallback when a cached file is missing.
     */
    private String mCurUri;
    private String mCurUriCache;
    

    
    /**
     * One parsed page: header fields taken from its own XML file plus the articles in document
     * order.
     */
    public class Page {
        String date;
        String issueNo;
        String verNo;
        String verName;
        List<Article> article;
        
        public Page() {
            article = new ArrayList<Article>();
        }
        
        public String getVerName() {
        	return verName;
        }
        
        public String getVerNo() {
        	return verNo;
        }
        
        /**
         * Called by parse when an article's end tag is reached.
         */
        public void addArticle(Article p) {
            article.add(p);
        }
        
        public int getArticleSize() {
        	return article.size();
        }
        
        public Article getArticle(int idx){
        	return article.get(idx);
        }
        
        @Override
        public String toString() {
            String returnVal = " ";
            returnVal += "日期: " + date + "\n";
            returnVal += "期号: " + issueNo + "\n";
            returnVal += "版号: " + verNo + "\n";
            returnVal += "版名: " + verName + "\n";
            for(int i=0; i<article.size(); i++) {
                returnVal += "文章" + i + ": "  + article.get(i) + "\n";
            }
            return returnVal;
        }
    }
    
    /**
     * One article; head, title, subTitle and author collect every occurrence joined by newlines,
     * and coord holds the joined vertex values used for hit testing.
     */
    public class Article {
        String id;
        String title;
        String nextTo;
        String head;
        String subTitle;
        String author;
        List<String> paragraph;
        List<Pic> pic;
        String coord;
        
        public Article() {
            paragraph = new ArrayList<String>();
            pic = new ArrayList<Pic>();
        }
        
        public void addParagraph(String parag) {
            paragraph.add(parag);
        }
        
        public void addPic(Pic p) {
            pic.add(p);
        }
        
        public String getTitle() {
        	return title;
        }
        
        public String getId() {
        	return id;
        }
        
        /**
         * File name of the first picture, or null when the article has none.
         */
        public String getFirstPic() {
        	return pic.size() > 0 ? pic.get(0).file : null;
        }
        
        /**
         * Lists only id, title and picture file names, each name followed by a comma.
         */
        @Override
        public String toString() {
            String returnVal = " ";
            returnVal += "标识: " + id + "\n";
            returnVal += "标题: " + title + "\n";
            if(pic.size()>0) {
                returnVal += "图片: ";
                for(int i=0; i< pic.size(); i++) {
                    returnVal += pic.get(i).file;
                    returnVal += ",";
                }
                returnVal += "\n";
                return returnVal;
            }
            return returnVal;
        }
    }
    
    /**
     * Plain holder filled by getCurDetail for a detail view.
     */
    public class DubaoDetail {
        public String author;
        public String date;
        public String head;
        public String paragraph;
        public List<Pic> pics;
        public String subtitle;
        public String title;
    }
    
    /**
     * A picture; paragraphs met inside its element in the XML are stored here rather than on the
     * article.
     */
    public class Pic {
        String file;
        List<String> paragraph;
        
        public Pic() {
            paragraph = new ArrayList<String>();
        }
        
        public void addParagraph(String parag) {
            paragraph.add(parag);
        }
        
        public String getFile() {
           return file;
        }
        
        /**
         * Joins the non-null paragraphs, each followed by a blank line; with no paragraphs the
         * result is empty.
         */
        public String getParagraph() {
        	String s = "";
        	for(int i=0; i<paragraph.size(); i++) {
        		if(paragraph.get(i)!=null) {
        			s += paragraph.get(i);
        			s += "\n\n";
        		}
        	}
        	return s;
        }
        
    }

    /**
     * Scratch list of figure file names, cleared and refilled by each downFigure call.
     */
    private List<String> mPicList = null;
    public DuBaoParser(){
        qxb = new ArrayList<Page>();
        mPicList = new ArrayList<String>(); 
    }
    
    public List<Page> getPageContentList() {
    	return qxb;
    }
    
    /**
     * pageId is zero-based. Each article's coord must split into four numbers, read as left, top,
     * right, bottom and truncated to int. For example coord "10,20,110,220" and a touch at (50.7,
     * 30.2) tests (50, 30), which lies inside, so that article's id is returned. Android's
     * Rect.contains counts the left and top edges as inside but not right and bottom. The first
     * matching article wins, and any article whose coord does not split into four parts ends the
     * whole search with null.
     */
    public String getHotSpotArticleId(float x, float y, int pageId) {

    	if(pageId < qxb.size()) {
    		Page pg = qxb.get(pageId);
    		
    		for(int i=0; i < pg.getArticleSize(); i++){
    			Article art = pg.getArticle(i);
    			String[] s = art.coord.split(",");
    			if(s.length!=4)
    				return null;
    		
    			int left = (int) Float.parseFloat(s[0]);
    			int top = (int) Float.parseFloat(s[1]);
    			int right = (int) Float.parseFloat(s[2]);
    			int bottom = (int) Float.parseFloat(s[3]);
    			Rect rect = new Rect(left, top, right, bottom);
    			if(rect.contains((int) x, (int) y)) {
    				return art.getId();
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Both arguments are one-based: verNo 1 is the first entry of the page list, id 1 its first
     * article. pics is the article's own list, not a copy, and each paragraph is followed by a
     * blank line.
     */
    public DubaoDetail getCurDetail(int verNo, int id) {
    	// 返回解析出来的详细新闻内容
    	
    	DubaoDetail d = new DubaoDetail();

    	Page pg = qxb.get(verNo-1);
    	Article art = pg.article.get(id-1);
    	
    	d.date = qxb.get(verNo-1).date;
    	d.title = art.title;
    	d.head = art.head;
    	d.subtitle = art.subTitle;
    	d.author = art.author;
    	d.pics = art.pic;
    	
    	d.paragraph = "";
    	for(int i=0; i<art.paragraph.size(); i++) {
    		d.paragraph += art.paragraph.get(i);
    		d.paragraph += "\n\n";
    	}
    	return d;
    }
    
    /**
     * dateIdx indexes the shared date list; an out-of-range index gives an empty date string and
     * so an empty folder name.
     */
    public boolean downloadData(int dateIdx) {
    	boolean ret = true;
    	
    	String date = getDateStr(dateIdx, "yyyyMMdd");
    	String baseUrl;
    	String path = AppUtils.getCacheDir() + "zgqxb/" + date +"/";
    	
    	baseUrl = "http://epaper.zgqxb.com.cn/phone/" + date + "/" + date +"/";
    	File f = new File(path);
    	if(!f.exists()){
  		  f.mkdirs();
  	    }
    	
    	// k counts pages 1 to 8 across both loops. Each page reports k*10 after its image and
    	// (k+4)*10 after its XML, so page 1 reports 10 then 50. A last k*10, with k now 9, gives
    	// 90 after setDate.
    	int k=1;
    	// Pages 1 to 4 are required: any failed image, XML or figure makes the result false.
    	for(int i=1; i<=4; i++) {
    			     
    		if(downLoadFile(baseUrl+i+".jpg", path, i+".jpg") == false) {
    			ret = false;
    		}
    		updateProgress(k*10);
    		
    		if(downLoadFile(baseUrl+i+".xml", path, i+".xml") == false){
    			ret = false;
    		} else {
    			// Figures are fetched only after the page XML is on disk, because their names are
    			// read from it.
    			if (downFigure(path+i+".xml", baseUrl, path) == false){
    				ret = false;
    			}   			
    		}
    		updateProgress((k+4)*10);
    		k++;
    	}
    	
    	// Pages 5 to 8 are best effort; their failures do not change the result.
    	for(int i=5; i<=8; i++) {
    		downLoadFile(baseUrl+i+".jpg", path, i+".jpg");
    		updateProgress(k*10);
    		if(downLoadFile(baseUrl+i+".xml", path, i+".xml") == true){
    			downFigure(path+i+".xml", baseUrl, path);
    		}
    		updateProgress((k+4)*10);
    		k++;
    	}
    	
    	// Loads whatever is cached even when some downloads failed, so the page list may hold
    	// fewer than eight pages.
    	setDate(dateIdx);
    	updateProgress(k*10);
    	return ret;
    }
    
   /**
    * Takes a yyyyMMdd string directly instead of an index. Fetches page images and XML only, not
    * the figures listed in the XML, and only pages 1 to 4 decide the result.
    */
   public boolean downloadData(String date) {
   	   boolean ret = true;
      	
       String path = AppUtils.getCacheDir() + "zgqxb/" + date +"/";
       String baseUrl = "http://epaper.zgqxb.com.cn/phone/" + date + "/" + date +"/";
       File f = new File(path);
       if(!f.exists()){
    	   f.mkdirs();
       }
      	
       if (downLoadFile(baseUrl+1+".jpg", path, 1+".jpg") == false) {
    	   ret = false;
       }
      	
       if (downLoadFile(baseUrl+2+".jpg", path, 2+".jpg") == false) {
    	   ret = false;
       }
      	
       if (downLoadFile(baseUrl+3+".jpg", path, 3+".jpg") == false) {
    	   ret = false;
       }
      	
       if (downLoadFile(baseUrl+4+".jpg", path, 4+".jpg") == false) {
    	   ret = false;
       }
      	
       if (downLoadFile(baseUrl+1+".xml", path, 1+".xml") == false){
    	   ret = false;
       } 
       if (downLoadFile(baseUrl+2+".xml", path, 2+".xml") == false){
    	   ret = false;          			
       } 
       if (downLoadFile(baseUrl+3+".xml", path, 3+".xml") == false){
    	   ret = false;          			
       }
       if (downLoadFile(baseUrl+4+".xml", path, 4+".xml") == false){  			
    	   ret = false;
       }
      	
       for(int i=5; i<=8; i++) {
       	    downLoadFile(baseUrl+i+".jpg", path, i+".jpg");
       	    downLoadFile(baseUrl+i+".xml", path, i+".xml");
       }
      	
       setDate(date);    	
       return ret;
   } 
    
   /**
    * Checks only the four required XML files in the cache, matching the pages that decide
    * downloadData's result.
    */
   public boolean isXmlExist(int idx) {
	   String date = getDateStr(idx, "yyyyMMdd");
	   String path1 = AppUtils.getCacheDir() + "zgqxb/" + date +"/1.xml";
	   String path2 = AppUtils.getCacheDir() + "zgqxb/" + date +"/2.xml";
	   String path3 = AppUtils.getCacheDir() + "zgqxb/" + date +"/3.xml";
	   String path4 = AppUtils.getCacheDir() + "zgqxb/" + date +"/4.xml";
	   
	   File f1 = new File(path1);
	   File f2 = new File(path2);
	   File f3 = new File(path3);
	   File f4 = new File(path4);
	   
	   return  f1.exists() && f2.exists() && f3.exists() && f4.exists();
   }
   
   /**
    * Formats the current date as yyyy-MM-dd followed by a space and its weekday label; an
    * unparsable date gives an empty part.
    */
   public String getDate() {
	   String str = getDateStr(mCurDate, "yyyyMMdd", "yyyy-MM-dd");
	   return str + " " + DateStrToWeek(mCurDate);
   }
   
   public void setDate(int idx) {
	   String date = getDateStr(idx, "yyyyMMdd");
	   setDate(date);
   }
   
    /**
     * An empty date leaves the current state unchanged. The cache base must be set before load
     * runs, because load resolves every file through getUrl.
     */
    public void setDate(String date) {
     
    	if(TextUtils.isEmpty(date)){
    		return;
    	}
    	
        mCurDate = date;
        SharedPreferencesHelper.getInstance(AppSetting.context).setString("last_dubao_update", date);
        mCurUri = "http://epaper.zgqxb.com.cn/phone/" + date + "/" + date +"/";
        mCurUriCache = "";
        mCurUriCache = "file://" + AppUtils.getCacheDir() + "zgqxb/" + date + "/";
        load();
    }

    /**
     * id is zero-based here: id 0 asks for 1.jpg.
     */
    public String getJpgUrl(int id) {
        String sid = "" + (id+1);
        return getUrl(sid ,".jpg");
    }
    
    /**
     * The id must already carry its extension, since no type is appended and the .jpg fallback in
     * getUrl is skipped.
     */
    public String getJpgUrl(String id) {
        return  getUrl(id ,"");
    }
    
    /**
     * Unlike getJpgUrl(int), id is one-based here: id 1 asks for 1.xml.
     */
    public String getXmlUrl(int id) {
        String sid = "" + id;
        return getUrl(sid, ".xml");
    }
    
    /**
     * Probes the date's first XML file. Any exception, including the one HttpURLConnection's
     * getInputStream raises for error responses, makes the result false, and only a 200 response
     * makes it true.
     */
    public boolean checkURL (String date) {
    	boolean value = false;
    	String urlstr = "http://epaper.zgqxb.com.cn/phone/" + date + "/" + date +"/1.xml";

    	InputStream inputStream = null;
    	URL url;
    	try {
    	    url = new URL(urlstr);
    	    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
    	    inputStream = urlConn.getInputStream();
    	   
    	    if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
    	    	value = true;
    	    }
    	} catch (MalformedURLException e) {
    	} catch (Exception e) {
    	} finally {
    	    if (inputStream != null) {
    	    	try {if(inputStream != null) inputStream.close();} catch (Exception e) {}
    	    }
    	}
    	
    	return value;
    }
    
    /**
     * Prefers the cached file. For .jpg, a missing cached file falls back to the number four
     * lower, so a missing 6.jpg tries 2.jpg. If that file is also absent, the remote URL is built
     * with the original id. The .jpg fallback needs a numeric id, or Integer.valueOf throws.
     */
    private String getUrl(String id ,String type) {
        String dir = "";
        
        if(mCurDate != null && mCurDate.length() > 0) {
            dir = mCurUriCache + id + type;
            File f = new File(Uri.parse(dir).getPath());
            if(TextUtils.equals(type, ".jpg") && !f.exists()) {
            	int jpg_num = Integer.valueOf(id) - 4;
            	dir = mCurUriCache + jpg_num + type;
            }
            
            File f1 = new File(Uri.parse(dir).getPath());
            if(!f1.exists()) {
            	dir = mCurUri + id + type;
            }
        }
        return dir;
    }

    /**
     * Fixed at eight, matching the eight pages the download methods fetch.
     */
    public int getPageCount() {
        return 8;
    }
    
    /**
     * Each page is parsed on its own, and an exception skips only that page. When the cached XML
     * is missing, getUrl returns the remote URL, whose path is not a local file, so opening it
     * throws and the page is left out.
     */
    private void load(){
        qxb.clear();
        for (int i=0; i<getPageCount(); i++){
        	try{
        		String u = getXmlUrl(i+1);
        		 InputStream is = new FileInputStream(Uri.parse(u).getPath());
        		try {
        			parse(is);
        		} finally {
        			is.close();
        		}
        	} catch(Exception e){
        	}
        }
    }

    /**
     * The result is true only when the XML parsed and every listed figure downloaded; a missing
     * XML file gives false. If parsing throws partway, the names gathered so far are still
     * downloaded.
     */
    private boolean downFigure(String xmlPath, String url, String path) {
    	boolean ret = false;
    	
    	mPicList.clear();
      	File file = new File(xmlPath);
      	
      	if(file.exists()) {
      		try {
      			InputStream is = new FileInputStream(Uri.parse(xmlPath).getPath());
      			try {
      				parsePic(is);
      			} finally {
      				is.close();
      			}
      			ret = true;
      		} catch (Exception e) {
      			e.printStackTrace();
      		}
      	
      		for(int i=0; i<mPicList.size(); i++) {
      			// Figure names are relative to the page's base URL and are saved under the same
      			// names in the page's folder.
      			if(downLoadFile(url + mPicList.get(i), path, mPicList.get(i)) == false){
      				ret = false;
      			}
      		}
      	}
      	
      	return ret;
      }
    
    /**
     * A file already on disk counts as success without any network access. The return inside try
     * still runs the finally block, so both streams are closed before true reaches the caller.
     */
    private boolean downLoadFile(String urlstr, String path, String fileName) {  
        File file = new File(path + fileName); 
        
        // Rejects names that resolve outside the target folder, such as one containing "../".
        if(!isInsideDir(new File(path), file)){
            return false;
        }
        
        if(file.exists()){
            return true;
        }
        
        InputStream inputStream = null;
        URL url;
        OutputStream outStream = null;
        try {	
            url = new URL(urlstr);
	        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
	        inputStream = urlConn.getInputStream();
	 
	        outStream = new FileOutputStream(file);
	        byte[] buffer = new byte[1024 * 4];
	        int len;
	        while ((len = inputStream.read(buffer)) != -1) {
	            outStream.write(buffer, 0, len);
	        }
	        outStream.flush();
	 
	        return true;
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }finally {
        	try{
	            if(outStream != null){
	            	outStream.close();
	            }
	            if(inputStream != null){
	            	inputStream.close();
	            }
            }catch (Exception e){
            	e.printStackTrace();
            }
        }
	 
        // A file cut off midway is removed, so a later call downloads it again.
        file.delete();
        return false;
   }
    
    /**
     * Compares canonical paths so "." and ".." segments and symbolic links are resolved first; any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator keeps a sibling folder with a longer name, such as ".../2"
            // against ".../20", from passing the prefix test.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Collects the text that follows each TAG_FILE start tag into mPicList; every other event is
     * ignored.
     */
    private void parsePic(InputStream  is) throws Exception
    {
    	XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT :
                break;

            case XmlPullParser.START_TAG :
            	if(parser.getName().equals(TAG_FILE)) {
            		// Moves to the element's text event so getText returns its content.
            		parser.next();
            		mPicList.add(parser.getText());
            	}
                break;

            case XmlPullParser.END_TAG :
                break;
            }

            eventType = parser.next(); 
        }
    }
    
    /**
     * Walks the events with the current page, article and picture held in locals; each is created
     * at its start tag and attached to its parent at its end tag, so elements must nest page, then
     * article, then picture. Each text-bearing tag reads its content by stepping once with next()
     * and calling getText.
     */
    private void parse(InputStream  is) throws Exception
    {
        Page page=null;
        Article article=null;
        Pic pic=null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT :
                break;

            case XmlPullParser.START_TAG :
                if (parser.getName().equals(TAG_START)) {
                    page = new Page();
                }
                else if (parser.getName().equals(TAG_PAGE)) {
                    // Exits the switch only; the page object itself is created at TAG_START.
                    break;
                }
                else if (parser.getName().equals(TAG_DATE)) {
                    parser.next();
                    page.date = parser.getText();
                }
                else if (parser.getName().equals(TAG_ISSUENO)) {
                    parser.next();
                    page.issueNo = parser.getText();
                }
                else if (parser.getName().equals(TAG_VERNO)) {
                    parser.next();
                    page.verNo = parser.getText();
                }
                else if(parser.getName().equals(TAG_VERNAME)){
                    parser.next();
                    page.verName= parser.getText();
                }
                else if (parser.getName().equals(TAG_ARTICLE)) {
                	article = new Article();
                	// An article's id and nextTo may come as attributes here or as child elements
                	// handled below; whichever comes later wins.
                	for(int i=0; i<parser.getAttributeCount(); i++) {
                        if(parser.getAttributeName(i).equals(TAG_ID)) {
                            article.id = parser.getAttributeValue(i);
                        }
                        else if(parser.getAttributeName(i).equals(TAG_NEXTTO)) {
                            article.nextTo = parser.getAttributeValue(i);
                        }
                    }
                    parser.next();
                }
                else if (parser.getName().equals(TAG_ID)) {
                    parser.next();
                    article.id= parser.getText();
                }
                else if (parser.getName().equals(TAG_NEXTTO)) {
                    parser.next();
                    article.nextTo = parser.getText();
                }
                else if (parser.getName().equals(TAG_HEAD)) {
                    parser.next();
                    if(article.head==null) {
                        article.head= parser.getText();
                    }
                    else {
                        article.head += "\n";
                        article.head += parser.getText();
                    }
                }
                else if (parser.getName().equals(TAG_AUTHOR)) {
                    parser.next();
                    if(article.author==null) {
                        article.author= parser.getText();
                    }
                    else {
                        article.author+= "\n";
                        article.author+= parser.getText();
                    }
                }
                else if (parser.getName().equals(TAG_TITLE)) {
                    parser.next();
                    if(article.title==null) {
                        article.title = parser.getText();
                    }
                    else {
                        article.title+= "\n";
                        article.title+= parser.getText();
                    }
                }
                else if (parser.getName().equals(TAG_SUBTITLE)) {
                    parser.next();
                    if(article.subTitle==null) {
                        article.subTitle = parser.getText();
                    }
                    else {
                        article.subTitle+= "\n";
                        article.subTitle+= parser.getText();
                    }
                }
                else if (parser.getName().equals(TAG_PARAGRAPH)) {
                    parser.next();
                    // A paragraph goes to the open picture when one is open, otherwise to the
                    // article.
                    if(pic!=null) {
                        pic.addParagraph(parser.getText());
                    }
                    else {
                        article.addParagraph(parser.getText());
                    }
                }
                else if (parser.getName().equals(TAG_PIC)) {
                    pic = new Pic();
                }
                else if (parser.getName().equals(TAG_FILE)) {
                    parser.next();
                    pic.file = parser.getText();
                }
                else if(parser.getName().equals(TAG_COORD)) {
                    parser.next();
                    // Vertex values are joined with commas, so four TAG_COORD elements produce the
                    // "left,top,right,bottom" string that getHotSpotArticleId splits.
                    if(article.coord == null){
                        article.coord = parser.getText();
                    }else{
                        article.coord += ",";
                        article.coord += parser.getText();
                    }
                }
                break;

            case XmlPullParser.END_TAG :
                // These literals match TAG_START, TAG_PIC and TAG_ARTICLE; a finished page is only
                // added to the page list here.
                if (parser.getName().equals("汇智")) {
                    qxb.add(page);
                    page = null;
                }
                else if (parser.getName().equals("图片")) {
                    article.addPic(pic);
                    pic = null;
                }
                else if (parser.getName().equals("文章")) {
                    page.addArticle(article);
                    article = null;
                }
                break;
            }

            eventType = parser.next();
        }
    }
    
    /**
     * Steps back one day at a time from today, making one network request per day, until checkURL
     * succeeds or the fixed start date is reached. Returns the found date as yyyyMMdd, or null if
     * none is found or parsing fails.
     */
    public String getLatestPaper() {
    	Calendar calendar = Calendar.getInstance();
       SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
       try{
    	   Calendar startCal = Calendar.getInstance();
    	   Date startTime = sdf.parse("20131204");
    	   startCal.setTime(startTime);
           
    	   // 从今天起逐日向前查找，直到找到已发布的报纸
    	   while (calendar.compareTo(startCal) > 0) {
    		   String datestr = sdf.format(calendar.getTime());  
    		   if (checkURL(datestr)) {
    			   Date date = calendar.getTime();
    			   return getDateStr(date);
    		   } else {
    			   calendar.add(Calendar.DATE, -1);
    		   }
           }
           
        }catch(Exception e){
    	   e.printStackTrace();
        }
        return null;
        
    }
    
    /**
     * Fills the shared date list newest first with at most five published dates, probing every day
     * back to the fixed start date. The list is cleared first, so an exception midway leaves only
     * the dates found so far.
     */
    public void loadDutyDays() {
    	Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        dateList.clear();
        try{
        	int count = 0;
        	Calendar startCal = Calendar.getInstance();
        	Date startTime = sdf.parse("20131204");
        	startCal.setTime(startTime);
            
        	// 收集最近最多 5 个已发布报纸的日期
        	while (calendar.compareTo(startCal) > 0  && count < 5) {
        		String datestr = sdf.format(calendar.getTime());  
        		if (checkURL(datestr)) {
        			Date date = calendar.getTime();
        			dateList.add(date);
        			count++;
        		}
        		calendar.add(Calendar.DATE, -1);
        	}
            
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Maps a yyyyMMdd string to its weekday label; a parse failure or out-of-range day gives an
     * empty string.
     */
    private String DateStrToWeek (String str) {
    	String dateStr = "";
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    	try{
    		Date date = sdf.parse(str);
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTime(date);
    		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
    		if (dayIndex < 1 || dayIndex > WEEKDAYS) {
    			return dateStr;
    		}
    		dateStr = WEEK[dayIndex-1];
    	} catch (Exception e) {
    		
    	}
    	return dateStr;
    }
    

    /**
     * Display form of a date from the shared list, or an empty string when idx is out of range.
     */
    public String getDateStr(int idx) {
    	return getDateStr(idx, "yyyy年MM月dd日");
	}
    
	/**
	 * Reformats a date string from one pattern to another, returning an empty string when parsing
	 * fails.
	 */
	public String getDateStr(String str, String fmtFrom, String fmtTo) {
		SimpleDateFormat dfFrom = new SimpleDateFormat(fmtFrom);  
		SimpleDateFormat dfTo = new SimpleDateFormat(fmtTo);
        Date date;
        String retStr = "";
        try {
			date = dfFrom.parse(str);
			
			retStr = dfTo.format(date);
		} catch (Exception e) {
		}
        
        return retStr;
	}
	
	/**
	 * Empty string for any index outside the shared date list, including before loadDutyDays has
	 * run.
	 */
	private String getDateStr(int idx, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String dateStr = "";
		if (idx < dateList.size() && idx >= 0) {
			dateStr = sdf.format(dateList.get(idx));
		}
		return dateStr;
	}
	
	/**
	 * Produces the yyyyMMdd form used in folder names and URLs.
	 */
	public String getDateStr(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}
	
	public String getDateStr(Date date,  String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
    
}
