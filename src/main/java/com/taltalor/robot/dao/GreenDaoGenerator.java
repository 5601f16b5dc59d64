/*
 * A stand-alone program, run through main, that describes a version 1 database schema with
 * greenDAO's generator and writes the generated entity and DAO sources. Each create method adds
 * one entity to the shared Schema, with its table name, primary key and columns. generateAll has
 * to run after all of them, because it writes only the entities added by then.
 */
package com.taltalor.robot.dao;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

/**
 * 数据库的生成类
 */
public class GreenDaoGenerator {
    public static void main(String[] args) throws Exception {

        // The second argument is the Java package the generated classes are declared in; 1 is the
        // schema version.
        Schema schema = new Schema(1, "com.example.altemex.test.dao"); // 生成的实体类文件所在的包路径
        createHistoryStory(schema);
        createTableTag(schema);
        createTablMusic(schema);


        // 将自动生成的文件放到相应的路径下
        new DaoGenerator().generateAll(schema, args.length > 0 ? args[0] : "D:/work place/test/app/src/main/java");// 指定目标目录
    }

    private static void createHistoryStory(Schema schema) {
        Entity historyStory = schema.addEntity("HistoryStory");// 生成表实体

        historyStory.setTableName("HistoryStory"); // 表名
        // 定义实体类字段属性
        historyStory.addLongProperty("fid").notNull().primaryKey();// 主键，不可为空
        historyStory.addStringProperty("artist");
        historyStory.addStringProperty("spell");
        historyStory.addIntProperty("ds");
        historyStory.addStringProperty("n");
        historyStory.addStringProperty("letter");
        historyStory.addStringProperty("album");
        historyStory.addStringProperty("subfolder");
        // Generated DAOs store a Boolean property in an INTEGER column as 1 or 0, as
        // HistoryStoryDao does.
        historyStory.addBooleanProperty("isCollection");
        historyStory.addLongProperty("modifyTime");
        historyStory.addStringProperty("user");
    }

    private static void createTableTag(Schema schema) {
        Entity historyStory = schema.addEntity("TagContentDB");// 生成表实体

        historyStory.setTableName("TagContent"); // 表名
        // 定义实体类字段属性
        historyStory.addStringProperty("name").notNull().primaryKey();// 主键，不可为空
        historyStory.addStringProperty("uri");
        historyStory.addStringProperty("type");
        historyStory.addStringProperty("parentName");
        historyStory.addIntProperty("position");
        historyStory.addIntProperty("counter");
        historyStory.addStringProperty("displayName");
        historyStory.addLongProperty("albumId");
    }

    private static void createTablMusic(Schema schema) {
        Entity historyStory = schema.addEntity("MusicItem");// 生成表实体

        historyStory.setTableName("MusicItem"); // 表名
        // 定义实体类字段属性
        historyStory.addLongProperty("id").notNull().primaryKey();// 主键，不可为空
        historyStory.addStringProperty("name");
        historyStory.addStringProperty("artist");
        historyStory.addBooleanProperty("fa");
        historyStory.addIntProperty("index");
    }
}
