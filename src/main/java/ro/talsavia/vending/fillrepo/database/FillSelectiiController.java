/*
 * Stores a counter for each selection of each fill in fill_selectii, keyed by the id_fill and
 * cod_selectie pair. insertOrUpdateFillSelectii is the write path: it takes the next _id from
 * getLastId, then in one transaction asks exist whether the pair is present. It updates the
 * counter when the pair exists and inserts a new row when it does not. exist and
 * getContorSelectieFill read single pairs, and a missing pair reads as a count of 0. Here _id is
 * NOT NULL UNIQUE rather than an autoincrement primary key, so every insert must supply it.
 */
package ro.talsavia.vending.fillrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class FillSelectiiController {

    private FillSelectiiModel fillSelectii;
    private String fillSelectiiJSONAsString;

    public FillSelectiiController() {
        this.fillSelectii = new FillSelectiiModel();
    }

    /**
     * No INTEGER PRIMARY KEY is declared, so SQLite keeps its own rowid alongside _id. Column
     * order fixes the positional VALUES (?,?,?,?) used in insertOrUpdateFillSelectii.
     */
    public static String createTable(){
        return "CREATE TABLE IF NOT EXISTS `fill_selectii`("
                +"`_id` INTEGER NOT NULL UNIQUE, "
                +"`id_fill` INTEGER NOT NULL, "
                +"`cod_selectie` TEXT NOT NULL, "
                +"`contor_selectie` INTEGER NOT NULL, "
                +"FOREIGN KEY (`id_fill`) REFERENCES `fill_master`(`_id`), "
                +"FOREIGN KEY (`cod_selectie`) REFERENCES `selectii`(`cod`) "
                +"ON UPDATE CASCADE ON DELETE CASCADE);";
    }

    public void delete(){
        SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
        db.delete(FillSelectiiModel.TABLE,null,null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the rowid that SQLiteDatabase.insert reports, cast to int, or -1 on failure. Because
     * _id is not the primary key, that rowid is SQLite's implicit one, not the _id taken from the
     * model.
     */
    public int insert(FillSelectiiModel fillSelectii){
        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        ContentValues values=new ContentValues();
        values.put(FillSelectiiModel.COL_ID,fillSelectii.getID());
        values.put(FillSelectiiModel.COL_ID_FILL,fillSelectii.getId_fill());
        values.put(FillSelectiiModel.COL_COD_SELECTIE,fillSelectii.getCod_selectie());
        values.put(FillSelectiiModel.COL_CONTOR_SELECTIE,fillSelectii.getContor_selectie());

        int fillSelectiiID=0;
        db.beginTransaction();
        try{
            fillSelectiiID= (int) db.insert(FillSelectiiModel.TABLE,null,values);
            db.setTransactionSuccessful(); //comit
        }catch(SQLException e){
            throw  new Error("Nu am putut insera datele în tabela fill_selectii !");
        }finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
        return fillSelectiiID;
    }

    /**
     * <b>Verificare dacă există rândul pentru id_fill și cod selecție</b>
     *
     * @return true dacă rândul există
     */
    public boolean exist(int idFill,String codSelectie){
        int recNo=0;
        boolean exist=false;
        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        String sql="SELECT COUNT("+FillSelectiiModel.COL_COD_SELECTIE+")"
                +" FROM "+FillSelectiiModel.TABLE+" "
                +"WHERE "+FillSelectiiModel.COL_ID_FILL+"="+idFill+" AND "
                +FillSelectiiModel.COL_COD_SELECTIE+"=?; ";

        Cursor c=db.rawQuery(sql,new String[]{String.valueOf(codSelectie)});
        if(c!=null && c.moveToFirst()){
            recNo=c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        if (recNo>0){
            exist=true;
        }
        return exist;
    }

    /**
     * <b>Obtine contor selecție pentru id_fill și cod_selectie</b>
     *
     * @return contorSelectie
     */
    public int getContorSelectieFill(int idFill,String codSelectie){
        int contor=0;
        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        String sql="SELECT "+FillSelectiiModel.COL_CONTOR_SELECTIE
                +" FROM "+FillSelectiiModel.TABLE+" "
                +"WHERE "+FillSelectiiModel.COL_ID_FILL+"="+idFill+" AND "
                +FillSelectiiModel.COL_COD_SELECTIE+"=?; ";

        Cursor c=db.rawQuery(sql,new String[]{String.valueOf(codSelectie)});
        if(c!=null && c.moveToFirst()){
            contor=c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return contor;
    }

    /**
     * <b>Obține ultimul id din tabela fill_selectii </b>
     *
     * @return cel mai mare _id sau 0
     */
    public int getLastId(){
        int lastId=0;
        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        String sqlLastId="SELECT MAX("+FillSelectiiModel.COL_ID+") "
                +"FROM "+FillSelectiiModel.TABLE+";";
        Cursor c=db.rawQuery(sqlLastId,null);
        if(c!=null && c.moveToFirst()){
            lastId=c.getInt(0);
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return lastId;
    }

    /**
     * <b>INSERT OR UPDATE  obiect tabelă fill_selectii  </b>
     */
    public void insertOrUpdateFillSelectii(int idFill,String codSelectie, int contorSelectie){
        int idFillSelectii=getLastId()+1;
        SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
        String sqlInsert="INSERT INTO "+FillSelectiiModel.TABLE+" VALUES (?,?,?,?);";
        String sqlUpdate="UPDATE "+ FillSelectiiModel.TABLE+" SET "
                +FillSelectiiModel.COL_CONTOR_SELECTIE+"=?  WHERE "
                +FillSelectiiModel.COL_ID_FILL+"=?  AND "
                +FillSelectiiModel.COL_COD_SELECTIE+"=? ;";

        SQLiteStatement statementInsert=db.compileStatement(sqlInsert);
        SQLiteStatement statementUpdate=db.compileStatement(sqlUpdate);

        db.beginTransaction();
        try{
            // An existing pair only has its counter overwritten with contorSelectie, not added to,
            // and its _id stays the same.
            if (exist(idFill,codSelectie)){ //exist id_fill și codSelectie -> update
                statementUpdate.bindString(1,String.valueOf(contorSelectie));

                statementUpdate.bindString(2,String.valueOf(idFill));
                statementUpdate.bindString(3,codSelectie);

                statementUpdate.execute();
            }else{ //perechea id_fill și codSelectie nu există -> insert
                statementInsert.clearBindings();
                statementInsert.bindString(1,String.valueOf(idFillSelectii));
                statementInsert.bindString(2,String.valueOf(idFill));
                statementInsert.bindString(3,codSelectie);
                statementInsert.bindString(4,String.valueOf(contorSelectie));

                statementInsert.executeInsert();
            }
            db.setTransactionSuccessful();
        }catch(SQLException e){
            throw  new Error("Nu am putut actualiza Fill Selectii !");
        }finally {
            db.endTransaction();
            // Both compiled statements are closed whichever branch ran, after the transaction has
            // ended.
            statementInsert.close();
            statementUpdate.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
