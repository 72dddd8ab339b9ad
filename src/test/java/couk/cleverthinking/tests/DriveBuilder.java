/*
 * Test helper that assembles Google Drive API Change and File objects in memory, letting
 * DriveSyncTest feed DriveSync hand-made changes and files.
 */
package couk.cleverthinking.tests;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DriveBuilder {

	/**
	 * A non-null file supplies the id and fileId is ignored; the catch takes the
	 * NullPointerException that a null file raises.
	 */
	public static Change buildChange( long cid,String fileId,boolean deleted,File file ) {
		Change change = new Change();
		
		change.setFile(file);
		change.setId( cid ) ;
		change.setDeleted( deleted ) ;
		// without a file (e.g. a deletion) fall back to the given file id
		try {
			change.setFileId(file.getId()) ;
		}
		catch ( Exception eee ) {
			change.setFileId( fileId ) ;
		}
		
		return change ;
	}
	
	/**
	 * The modified date is the current time and the trashed label carries trash.
	 */
	public static File buildFile( 
			String pid,
			String id,
			String title,
			String desc,
			String type,
			long fsize,
			boolean trash
			
			) {
		File fi = new File() ;
		fi.setId(id) ;
		fi.setModifiedDate(new DateTime(new Date())) ;
		fi.setTitle(title);
		fi.setDescription(desc);
		fi.setMimeType(type);
		fi.setFileSize(fsize);
		
		File.Labels lab = new File.Labels() ;
		
		lab.put("trashed", trash) ;
		fi.setLabels(lab) ;
		
		List<ParentReference> parents = new ArrayList<ParentReference>();

		ParentReference cnFolderParent = null ;

		cnFolderParent = new ParentReference() ;		
		cnFolderParent.setId( "test-cnfid" ) ;
		
		// pid, when given, comes first and "test-cnfid", the id DriveSyncTest gives DriveSync,
		// always comes last: pid "fid1" yields [fid1, test-cnfid], and pid null yields
		// [test-cnfid].
		if ( pid != null ) {
		
			ParentReference parent = null ;
	
			parent = new ParentReference() ;		
			parent.setId( pid ) ;
			parents.add( parent ) ;
		}
		
		parents.add( cnFolderParent ) ;
		
		fi.setParents(parents) ;

		return fi ;
		
	}

}
