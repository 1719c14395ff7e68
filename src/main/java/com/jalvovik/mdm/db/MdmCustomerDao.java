/*
 * Reads and writes rows of the customer table through the database handle inherited from
 * MdmDataAccessObject. Write methods return the MdmCustomerVo they were given and report failure
 * by adding a message to it rather than throwing. insertOrUpdateCustomer wraps deleteCustomer and
 * insertCustomer in one transaction and commits only when areMessages() is false. Reads turn each
 * cursor row into a value object through cursorToCustomer, and stringArrayToCustomer builds the
 * same object from a string array.
 */
package com.jalvovik.mdm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalvovik.mdm.db.vo.MdmCustomerVo;

import java.util.ArrayList;
import java.util.List;

public class MdmCustomerDao extends MdmDataAccessObject {

    /**
     * Order matters: cursorToCustomer reads positions 0, 1 and 2, so a column added or moved here
     * must be matched there.
     */
    private String[] allColumns = { "customer_code",
            "desc1", "desc2"
    };


    public MdmCustomerDao(Context context) {
        super(context);
    }


    /**
     * Replaces a customer by deleting any row with the same code and then inserting, so it works
     * whether or not the code already exists. If the insert adds a message, the transaction is
     * never marked successful and endTransaction rolls back the delete as well, leaving the old
     * row in place.
     */
    public MdmCustomerVo insertOrUpdateCustomer(MdmCustomerVo customer) {
        MdmCustomerVo result;

        try {
            database.beginTransaction();

            deleteCustomer(customer.getCustomerCode());
            result = insertCustomer(customer);

            if (!result.areMessages()) {
                database.setTransactionSuccessful();
            }
        } finally {
            // Runs even when delete or insert throws, so the transaction is always closed, and it
            // rolls back unless setTransactionSuccessful was reached.
            database.endTransaction();
        }

        return result;
    }


    /**
     * Delete a customer code selected
     *
     * @param customerCode customer code to be deleted
     * @return number of rows deleted
     */
    public int deleteCustomer(String customerCode) {
        String whereClause = "customer_code=?";
        String[] whereArgs = { customerCode };

        return database.delete("customer", whereClause, whereArgs);
    }


    /**
     * Delete all customers
     *
     * @return number of customers deleted
     */
    public int deleteAllCustomers() {
        // The where clause "1" matches every row and makes delete return the number of rows
        // removed.
        return database.delete("customer", "1", null);
    }


    /**
     * Insert a customer
     *
     * @param customer to insert
     * @return the customer, with an error message added if the insert failed
     */
    public MdmCustomerVo insertCustomer(MdmCustomerVo customer) {
        ContentValues values = new ContentValues();
        values.put("customer_code", customer.getCustomerCode());
        values.put("desc1", customer.getDesc1());
        values.put("desc2", customer.getDesc2());
        long rowId = database.insert("customer", null, values);

        // insert returns -1 on failure, for example when customer_code repeats an existing primary
        // key.
        if (rowId == -1L) {
            customer.addMessage("Error inserting CUSTOMER record.");
        }

        return customer;
    }


    /**
     * @param customer customer to update
     * @return the customer, with an error message added if no row was updated
     */
    public MdmCustomerVo updateCustomer(MdmCustomerVo customer) {
        ContentValues values = new ContentValues();
        values.put("desc1", customer.getDesc1());
        values.put("desc2", customer.getDesc2());

        String whereClause = "customer_code=?";
        String[] whereArg = { customer.getCustomerCode() };

        int rowId = database.update("customer", values, whereClause,
                whereArg);

        // update returns the count of changed rows, so 0 means no row had this customer_code and
        // nothing was written.
        if (rowId < 1) {
            customer.addMessage("Error update STOP record.");
        }

        return customer;
    }


    /**
     * @param customerCode code of customer to get by
     * @return customer found to match code
     */
    public MdmCustomerVo getCustomer(String customerCode) {
        // Replacing null with an empty string keeps the bound argument a string, so a null code
        // matches only a row whose customer_code is empty.
        if (customerCode == null) {
            customerCode = "";
        }
        MdmCustomerVo customer = null;

        Cursor cursor = null;
        try {
            cursor = database.query("customer", allColumns,
                    "customer_code=?", new String[] { customerCode },
                    null, null, null);

            cursor.moveToFirst();
            // On an empty result the cursor sits after the last row, so the method returns null
            // when no customer has the code.
            if (!cursor.isAfterLast()) {
                customer = cursorToCustomer(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return customer;
    }


    /**
     * @return all customers found
     */
    public List<MdmCustomerVo> getAllCustomers() {
        List<MdmCustomerVo> customers = new ArrayList<MdmCustomerVo>();
        Cursor cursor = null;

        try {
            cursor = database.query("customer", allColumns, null, null,
                    null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MdmCustomerVo customer = cursorToCustomer(cursor);
                customers.add(customer);
                cursor.moveToNext();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return customers;
    }


    private MdmCustomerVo cursorToCustomer(Cursor cursor) {
        MdmCustomerVo customer = new MdmCustomerVo();
        customer.setCustomerCode(cursor.getString(0));
        customer.setDesc1(cursor.getString(1));
        customer.setDesc2(cursor.getString(2));

        return customer;
    }


    /**
     * A shorter array than three elements throws ArrayIndexOutOfBoundsException, and any extra
     * elements are ignored.
     */
    public static MdmCustomerVo stringArrayToCustomer(String[] input) {
		/*
		 * map to fields:
		 * 
		 * customer_code, desc1, desc2
		 */
        MdmCustomerVo customer = new MdmCustomerVo();

        customer.setCustomerCode(input[0]);
        customer.setDesc1(input[1]);
        customer.setDesc2(input[2]);

        return customer;
    }

}
