package com.intellij.docker

/** A Docker server's configuration: the Docker API address its runtime connects to, such as tcp://host:2375. */
class DockerCloudConfiguration(val apiUrl: String)
