/*
 * Runs one volume download on a background thread. It saves a Download record, fetches a plate
 * index XML and parses it into plates, a total byte size and region file URLs. It then downloads
 * and unpacks each plate zip and fetches each region file. A running byte count is passed from
 * file to file, so progress is a percentage of the parsed total. Each change of percentage, and
 * the final success or failure, is posted as a Message to a Handler on the main looper, which
 * forwards it to the DownloadDelegate. paperId and volumelId must be set, as integer strings,
 * before start(); setCanceled(true) stops the read loops.
 */
package com.belnetia.android.tasks.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;

import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Plate;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.AppNet;
import com.belnetia.common.error.CancelDownloadException;
import com.belnetia.common.log.Logger;
import com.belnetia.common.parser.newspaper.SearchPlateActionProtocol;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadThread extends Thread{

	/**
	 * Message.what codes posted to uiHandler; for UPDATEPROGRESS, arg1 holds the whole percentage.
	 */
	public static final int UPDATEPROGRESS = 1;
	public static final int DOWNLOADSUCCESS = 2;
	public static final int DOWNLOADFAIL = 3;	
	private ProgressBar bar;
	private String action;
	/**
	 * Checked with interruption at the head of each read loop; when true, the loop stops before
	 * its next read as if the stream had ended.
	 */
	private boolean isFinished = false;
	private List<String> regionFilesPath;
	private String regionSrc;
	/**
	 * Byte total for the whole volume, taken from the XML's ttSize; every progress percentage
	 * divides by it.
	 */
	private long totalSize ;
	public interface DownloadDelegate{		
		public void onProgressUpdate(int progress);
		public void onDownloadSuccess();
		public void onDownloadFailure();
	}
	public DownloadDelegate uiDelegate ;	

	private String paperId,volumelId,volumelName;
	
	private Download download = null;

	/**
	 * Create a handler on the main thread to receive messages
	 * from the thread and update progress.
	 */
	private Handler uiHandler = new DownloadThreadHandler(Looper.getMainLooper());
	
	/**
	 * volatile so that a setCanceled call from another thread is seen by the read loops, which
	 * then throw CancelDownloadException on their next pass.
	 */
	private volatile boolean isCanceled = false;
	
	@Override
	public void run() {
		try {			
			download = new Download();
			download.setPaperId(Integer.parseInt(paperId));
			download.setVolumelId(Integer.parseInt(volumelId));
			download.setVolumelName(volumelName);
			// Status 1 is saved before any network work, so the record exists even if the XML
			// fetch fails; success later sets 2 and the generic catch sets 3.
			download.setStatus(1);
			download.setAction(1);	
			DownloadHandler.getInstance().add(download);
			
			File f = downloadXmlFile();
			List<Plate> plates = parseXmlFile(f);
			getPlates(plates);
			download.setStatus(2);
			DownloadHandler.getInstance().update(download);
			Message msgm;
			msgm = uiHandler.obtainMessage();
			msgm.what =  DownloadThread.DOWNLOADSUCCESS;			
			uiHandler.sendMessage(msgm);
		} catch (InterruptedException e) {
			e.printStackTrace();			
		} catch(CancelDownloadException e){
			Message msgm;
			msgm = uiHandler.obtainMessage();
			msgm.what =  DownloadThread.DOWNLOADFAIL;			
			uiHandler.sendMessage(msgm);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			if(download!=null){
				download.setStatus(3);
				DownloadHandler.getInstance().update(download);
			}	
			
			Message msgm;
			msgm = uiHandler.obtainMessage();
			msgm.what =  DownloadThread.DOWNLOADFAIL;			
			uiHandler.sendMessage(msgm);
			
		}
	}
	
	/**
	 * Saves the plate index to DOWNLOAD_CENTER/paperId/volumelId.xml; passing -1 as the total
	 * keeps downloadFile from reporting progress for this file.
	 */
	private File downloadXmlFile() throws CancelDownloadException,Exception{
		/* 将xml下载到本地  */
		String etcPath = FileDirProvider.DOWNLOAD_CENTER+"/"+paperId+"/"+volumelId+".xml";
		File f = new File(etcPath);
		List<String> param = new ArrayList<String>();
		param.add(paperId);
		param.add(volumelId);		
		
		downloadFile(AppNet.getLinkedNet()+ Helpers.combinaStr("/wendao/nav/searchPlateAction.action?productId=#&volumelId=#", param), f, -1, -1);
		Logger.debug("download url ："+AppNet.getLinkedNet()+Helpers.combinaStr("/wendao/nav/searchPlateAction.action?productId=#&volumelId=#", param));
		return f;
	}
	
	/**
	 * 解析xml文件，取出版块列表、总大小及区域文件
	 * @param f - xml文件
	 * @return 版块列表
	 * @throws Exception
	 */
	private List<Plate> parseXmlFile(File f) throws Exception{		
		// Depends on the parser's map keys listPlates, ttSize, listRegionFiles and regionSrc; if
		// ttSize or regionSrc is absent, toString throws and run reports failure.
		Map<String,Object> data = SearchPlateActionProtocol.getInstance().parse(new FileInputStream(f));
		List<Plate> plates = (List<Plate>)data.get("listPlates");
		totalSize = Long.parseLong(data.get("ttSize").toString());
		regionFilesPath = (List<String>)data.get("listRegionFiles");	
		regionSrc = data.get("regionSrc").toString();
		return plates;
	}
	
	/**
	 * 请求版块文件，保存到指定路径
	 * @param plates - 解析xml之后得到的版块对象
	 * @throws Exception
	 */
	private void getPlates(List<Plate> plates) throws Exception{
		// Running byte count fed into each unZipFile and downloadFile call and taken back from it,
		// so the percentage keeps rising across files instead of restarting at zero.
		long downloadedSize = 0;
		/*  将离线操作中心的region文件解压到指定目录  */
		Helpers.unZipRegionFile(regionSrc, FileDirProvider.OFFLINE_CENTER);
		String destPath;
		/* 请求版块文件，保存到指定目录 :  下载中心/paperId/volumelId/plateId  */
		for(Plate p : plates){
			destPath = FileDirProvider.DOWNLOAD_CENTER+"/"+paperId+"/"+volumelId+"/"+p.getId();
			// The path gets .down here and .zip in unZipFile when missing, so a plate path 'a/p1'
			// is requested as 'a/p1.down.zip'.
			downloadedSize = unZipFile(p.getPath()+".down",destPath,totalSize , downloadedSize);
		}
		/* 请求区域文件，保存到指定目录   */
		if(regionFilesPath!=null && regionFilesPath.size()>0){
			// Each region file is saved here under the file name taken from its URL.
			String tempDir = FileDirProvider.OFFLINE_CENTER_REGION_FILES;
			String regionFilePath ;
			for(int i=0;i<regionFilesPath.size();i++){
				regionFilePath = regionFilesPath.get(i);
				downloadedSize = downloadFile(regionFilePath,new File(tempDir+"/"+Helpers.getFileNameFromUrl(regionFilePath)) , totalSize, downloadedSize);
			}
		}
		
	}
	
	/**
	 * Streams a URL into saveFile, overwriting it. When totalLength is not -1, it returns
	 * downloadedSize plus the bytes read; with -1, it returns downloadedSize unchanged. A 404
	 * response raises a RuntimeException; any other status goes on to read the body.
	 */
	private long downloadFile(String downloadUrl,File saveFile,long totalLength,long downloadedSize) throws IOException, Exception{
		URL url = null;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection httpConnection = null;
		Helpers.createNewFile(saveFile);
		// Shadows the field of the same name; it starts from the bytes already counted for earlier
		// files.
		long totalSize = downloadedSize;
		url = new URL(downloadUrl);
		httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
		// Five-second connect and read timeouts; a stalled read throws, and run treats that as a
		// failure.
		httpConnection.setConnectTimeout(5000);
		httpConnection.setReadTimeout(5000);
		if(httpConnection.getResponseCode()==404){
			throw new RuntimeException("Response404");
		}
		is = httpConnection.getInputStream();

		fos = new FileOutputStream(saveFile,false);
		byte buffer[] = new byte[4096];
		int readsize = 0;
		int progress = 0;
		while (!isFinished && ! this.isInterrupted()) {					
				if(this.isCanceled){
					throw new CancelDownloadException("中断下载");
				}
				readsize = is.read(buffer);
				if (readsize == -1) {
					break;
				}
				fos.write(buffer, 0, readsize);
				if (totalLength != -1) {
					totalSize += readsize;
					// 当前进度
					int value = (int) ((totalSize * 100) / totalLength);
					if (value != progress) {
						progress = value;
						Message msgm;
						msgm = uiHandler.obtainMessage();
						msgm.what = DownloadThread.UPDATEPROGRESS;
						msgm.arg1 = progress;
						uiHandler.sendMessage(msgm);						
						Logger.debug("下载百分比为："+progress);
					}
				}
		}
		if (is != null) {
			is.close();
		}
		if (fos != null) {
			fos.close();
		}
		if (httpConnection != null) {
			httpConnection.disconnect();
		}
		return totalSize;	
	}
	
	/**
	 * 下载并解压zip文件
	 * @param srcPath - 要下载的文件的路径
	 * @param destPath - 下载后解压到的路径
	 * @param totalLength - 全部文件的总大小
	 * @param downloadedSize - 已下载的大小
	 * @return 本文件下载完成后的已下载大小
	 * @throws IOException
	 * @throws Exception
	 */
	private long unZipFile(String srcPath,String destPath,long totalLength,long downloadedSize) throws IOException, Exception{
		// Downloads a zip to DOWNLOAD_CENTER_TEMP, unpacks it into destPath and then deletes the
		// temp copy; the count it adds is the compressed bytes read, not the unpacked sizes.
		long totalSize = downloadedSize;
		Helpers.verifyFileType(srcPath);
		File destFolder = new File(destPath);
		HttpURLConnection httpConnection = null;
		URL url = null;
		InputStream in = null;
		FileOutputStream fos = null;		
		byte buf[] = new byte[4096];
		int readsize = 0;
			if(!srcPath.endsWith(".zip")){
				srcPath += ".zip";
			}
			Logger.debug("unZip file : "+srcPath);
			url = new URL(srcPath);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			int fileSize = httpConnection.getContentLength();
			if(httpConnection.getResponseCode()==404){
				throw new RuntimeException("Response404");
			}
			in = httpConnection.getInputStream();
			int progress = 0;
			File tmpFile = new File(FileDirProvider.DOWNLOAD_CENTER_TEMP+"/"+Helpers.getFileNameFromUrl(srcPath));
			
			fos = new FileOutputStream(tmpFile);
			
			while(!isFinished && !this.isInterrupted()){
				if(this.isCanceled){					
					throw new CancelDownloadException("中断下载");
				}
				readsize = in.read(buf);
				if (readsize == -1) {
					break;
				}
				fos.write(buf, 0, readsize);
				totalSize += readsize;
				// 当前进度
				int value = (int) ((totalSize * 100) / totalLength);
				
				if (value != progress) {
					progress = value;
					Message msgm;
					msgm = uiHandler.obtainMessage();
					msgm.what = DownloadThread.UPDATEPROGRESS;
					msgm.arg1 = progress;
					uiHandler.sendMessage(msgm);					
					Logger.debug("下载百分比为："+progress);
				}
			}

			/* 此处直接关闭in和fos   */
			if(in != null){
				in.close();
			}
			if(fos!=null){
				fos.close();
			}

			// The zip is read back from the temp file only after the network streams are closed.
			if(tmpFile.exists()){
				in = new FileInputStream(tmpFile);
				ZipInputStream zis = new ZipInputStream(in);
				ZipEntry ze;
				String filename;
				File destFile ;
				FileOutputStream out ;
				// The trailing separator makes the prefix check match only paths inside
				// destFolder; without it, a sibling such as 'dest2' would pass the check for
				// 'dest'.
				String destDir = destFolder.getCanonicalPath() + File.separator;
				
				while((ze = zis.getNextEntry()) != null){
					filename = ze.getName();
					destFile = new File(destPath+"/"+filename);
					/* 跳过解压后会落到目标目录之外的条目 */
					if(!destFile.getCanonicalPath().startsWith(destDir)){
						continue;
					}
					Helpers.createNewFile(destFile);
					out = new FileOutputStream(destFile);
					buf = new byte[1024];
					
					while((readsize = zis.read(buf)) != -1){
						out.write(buf, 0, readsize);
					}
					
					if(out != null){
						out.close();
					}
				}
			
				if(in != null){
					in.close();
				}
				if(zis != null){
					zis.close();
				}
			}

			if (httpConnection != null) {
				httpConnection.disconnect();
			}		
			// Runs whether or not the file existed; deleting a missing file just returns false.
			tmpFile.delete();
			return totalSize;	
	}

	public void setBar(ProgressBar bar) {
		this.bar = bar;
	}
	
	/**
	 * Runs on the main looper, so delegate callbacks may touch views; a message is dropped when no
	 * delegate is set.
	 */
	class DownloadThreadHandler extends Handler{
		public DownloadThreadHandler(Looper lp){
			super(lp);
		}
		
		public void handleMessage(Message msgm){
			switch(msgm.what){
			case DownloadThread.UPDATEPROGRESS:
				if(uiDelegate!=null){
					uiDelegate.onProgressUpdate(msgm.arg1);
				}				
			break;
			case DownloadThread.DOWNLOADSUCCESS:			
				if(uiDelegate!=null){
					uiDelegate.onDownloadSuccess();
				}	
				
				break;
			case DownloadThread.DOWNLOADFAIL:			
				if(uiDelegate!=null){
					uiDelegate.onDownloadFailure();
				}					
				break;
			}
			super.handleMessage(msgm);
		}
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * Takes effect on the next loop pass of the file being read; a read that is already blocked
	 * must finish or time out first.
	 */
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	
	public String getVolumelId() {
		return volumelId;
	}

	public void setVolumelId(String volumelId) {
		this.volumelId = volumelId;
	}

	public String getVolumelName() {
		return volumelName;
	}

	public void setVolumelName(String volumelName) {
		this.volumelName = volumelName;
	}

	public DownloadDelegate getUiDelegate() {
		return uiDelegate;
	}

	public void setUiDelegate(DownloadDelegate uiDelegate) {
		this.uiDelegate = uiDelegate;
	}
	
	public Download getDownload(){
		return download;
	}
}
