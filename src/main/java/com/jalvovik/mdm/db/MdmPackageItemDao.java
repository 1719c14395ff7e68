package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmPackageItemVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for package items (MdmPackageItemVo)
 * 
 */
public class MdmPackageItemDao extends MdmDataAccessObject 
{

	/**
	 * This order fixes the indices read in cursorToPackageItem and the field order that
	 * stringArrayToPackageItem expects.
	 */
	private String[] allColumns = { "tracking_number",
									"item_seq", 
									"item_number",
									"item_description",
									"item_qty",
									"item_uom",
									"total_weight_kgs",
									"total_weight_lbs"
	      };

	public MdmPackageItemDao(Context context)
	{
		super(context);
	}

	/**
	 * A package item is keyed by tracking number plus item sequence. Returns 0 when no such item
	 * exists.
	 */
	public int deletePackageItem(String trackingNo, String seq)
	{
		return database.delete("package_item", "tracking_number=? AND item_seq=?", new String[] { trackingNo, seq });
	}
	
	
	/**
	 * Remove all records from the package item table
	 * 
	 * @return int Rows deleted.
	 */
	public int deleteAllPackageItems()
	{
		return database.delete("package_item", "1", null);
	}

	/**
	 * Delete all package items associated to the package 
	 * 
	 * @param trackingNumber
	 * @return int Rows deleted.
	 */
	public int deleteAllPackageItemsForPkg(String trackingNumber)
	{
		// Removes every item of the package, and returns 0 when the package has none.
		return database.delete("package_item", "tracking_number=?", 
		                       new String[] { trackingNumber });
	}


	/**
	 * Insert a PACKAGE ITEM  record
	 * 
	 * @param packageItemVo
	 * @return MdmPackageItemVo
	 */
	public MdmPackageItemVo insertPackageItem(MdmPackageItemVo packageItemVo)
	{
		// Build the values
		ContentValues values = new ContentValues();
		values.put("tracking_number", packageItemVo.getTrackingNumber());
		values.put("item_seq", packageItemVo.getItemSeq());
		values.put("item_number", packageItemVo.getItemNumber());
		values.put("item_description", packageItemVo.getItemDescription());
		values.put("item_qty", packageItemVo.getItemQuantity());
		values.put("item_uom", packageItemVo.getItemUom());
		values.put("total_weight_kgs", packageItemVo.getTotalWeightKgs());
		values.put("total_weight_lbs", packageItemVo.getTotalWeightLbs());

		// Insert the record
		long pkgid = database.insert("package_item", null, values);
		// insert returns -1 on failure, and the failure is reported only as a message on the VO.
		if (pkgid == -1)
		{
			packageItemVo.addMessage("Error inserting PACKAGE ITEM record.");
		}
		return packageItemVo;
	}

	/**
	 * Updates a MdmPackageItemVo
	 * 
	 * @param packageItemVo
	 * @return MdmPackageItemVo
	 */
	public MdmPackageItemVo updatePackageItem(MdmPackageItemVo packageItemVo)
	{
		//Build the values
		ContentValues values = new ContentValues();
		// tracking_number and item_seq are written with the same values used to match the row, so
		// the key never changes.
		values.put("tracking_number", packageItemVo.getTrackingNumber());
		values.put("item_seq", packageItemVo.getItemSeq());
		values.put("item_number", packageItemVo.getItemNumber());
		values.put("item_description", packageItemVo.getItemDescription());
		values.put("item_qty", packageItemVo.getItemQuantity());
		values.put("item_uom", packageItemVo.getItemUom());
		values.put("total_weight_kgs", packageItemVo.getTotalWeightKgs());
		values.put("total_weight_lbs", packageItemVo.getTotalWeightLbs());

		// Update the record; Determine the number of rows affected
		int rowsUpdated = 
			database.update("package_item", values, 
						"tracking_number=? AND item_seq=?", 
						new String[] { packageItemVo.getTrackingNumber(), String.valueOf(packageItemVo.getItemSeq()) });

		// If no row was updated, the update didn't work
		if (rowsUpdated < 1)
		{
			// Zero rows means no item matched this tracking number and sequence. Nothing is
			// inserted in that case.
			packageItemVo.addMessage("Error update PACKAGE ITEM record.");
		}
		return packageItemVo;
	}

	/**
	 * @param trackingNumber
	 * @param seq
	 * @return MdmPackageItemVo, or null if none found
	 */
	public MdmPackageItemVo getPackageItem(String trackingNumber, String seq)
	{
		MdmPackageItemVo packageItemVo = null;
		Cursor pkgItemCursor = null;

		try 
		{
			String whereClause = "tracking_number=? AND item_seq=?";

			// Read the package item data based on the tracking number and sequence
			pkgItemCursor = database.query("package_item", 
					allColumns, whereClause, 
					new String[] { trackingNumber, seq }, 
					null, null, null);

			// Returns null when no item matches. Only the first row is read.
			pkgItemCursor.moveToFirst();
			while (!pkgItemCursor.isAfterLast()) 
			{
				//Build a package item
				packageItemVo = cursorToPackageItem(pkgItemCursor);
				
				break;
			}
		} finally
		{
			if (pkgItemCursor != null)
			{
				pkgItemCursor.close();
			}
		}
		return packageItemVo;
	}

	/**
	 * @param trackingNumber
	 * @return List of MdmPackageItemVo
	 */
	public List<MdmPackageItemVo> getAllPackageItemsForPackage(String trackingNumber)
	{
		MdmPackageItemVo pkgItemVo = null;
		List<MdmPackageItemVo> itemList = new ArrayList<MdmPackageItemVo>();
		Cursor pkgItemCursor = null;

		try 
		{
			// Read the package item data based on the tracking number
			pkgItemCursor = database.query("package_item", 
					allColumns, 
					"tracking_number=?", 
					new String[] { trackingNumber }, 
					null, null, null);

			//Loop through the rows and add them to the item list
			pkgItemCursor.moveToFirst();
			// The list is empty when the package has no items.
			while (!pkgItemCursor.isAfterLast()) 
			{
				//Build a package item
				pkgItemVo = cursorToPackageItem(pkgItemCursor);
				
				itemList.add(pkgItemVo);

				//Next package item
				pkgItemCursor.moveToNext();
			}
		} finally
		{
			if (pkgItemCursor != null)
			{
				pkgItemCursor.close();
			}
		}
		return itemList;
	}
	
	private MdmPackageItemVo cursorToPackageItem(Cursor cursor)
	{
		MdmPackageItemVo pkgItemVo = new MdmPackageItemVo();
		// Quantity is read with getFloat and the weights with getDouble. The indices match the
		// order of allColumns.
		pkgItemVo.setTrackingNumber(cursor.getString(0)); 
		pkgItemVo.setItemSeq(cursor.getInt(1)); 
		pkgItemVo.setItemNumber(cursor.getString(2));
		pkgItemVo.setItemDescription(cursor.getString(3));
		pkgItemVo.setItemQuantity(cursor.getFloat(4));
		pkgItemVo.setItemUom(cursor.getString(5));
		pkgItemVo.setTotalWeightKgs(cursor.getDouble(6));
		pkgItemVo.setTotalWeightLbs(cursor.getDouble(7));

		return pkgItemVo;
	}

	/**
	 * Builds a package item from an array of field values in column order.
	 * @param packageItemInfoArray
	 * @return MdmPackageItemVo
	 */
	public static MdmPackageItemVo stringArrayToPackageItem(String[] packageItemInfoArray)
	{
		// The array must hold at least 8 values in allColumns order, and any extra values are
		// ignored. For example, {"T1", "2", "A", "Box", "1.5", "EA", "3.0", "6.6"} gives item
		// sequence 2 and quantity 1.5. Fewer than 8 entries throws ArrayIndexOutOfBoundsException,
		// and a non-numeric sequence, quantity or weight throws NumberFormatException.
		MdmPackageItemVo package_item = new MdmPackageItemVo();
		
		int i=0;
		
		package_item.setTrackingNumber(packageItemInfoArray[i++]);
		package_item.setItemSeq(Integer.valueOf(packageItemInfoArray[i++]));
		package_item.setItemNumber(packageItemInfoArray[i++]);
		package_item.setItemDescription(packageItemInfoArray[i++]);
		package_item.setItemQuantity(Float.valueOf(packageItemInfoArray[i++]));
		package_item.setItemUom(packageItemInfoArray[i++]);
		package_item.setTotalWeightKgs(Double.valueOf(packageItemInfoArray[i++]));
		package_item.setTotalWeightLbs(Double.valueOf(packageItemInfoArray[i++]));
		
		return package_item;
	}
}
