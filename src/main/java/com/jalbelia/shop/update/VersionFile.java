/*
 * Bean for one entry of the server's page version list. In the tests the list arrives as JSON with
 * id, version, name, path and size, and abspath names the local copy in the app's files directory.
 */
package com.jalbelia.shop.update;

//从服务器下载的页面文件
public class VersionFile {
	private Long id;
	private Long version;
	private Long size;
	private String name;
	private String path;
	private String abspath;
	private String content;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getAbspath() {
		return abspath;
	}
	public void setAbspath(String abspath) {
		this.abspath = abspath;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
